/*
 * Turns each input type handed to onCode into one scheduled state, reading and writing two shared
 * keys, stateHold and entranceKey, through the inherited get and put helpers. For types 1, 3 and
 * 6, stateHold is first given a value from entranceKey when it reads -1. Types 1 and 3 then branch
 * on bit 0x2 of stateHold. Type 5 branches on flags owned by other flows, and any type not listed
 * schedules nothing.
 */
package com.fenvovel.module.addressbook;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.address.editFav.EditFavoriteListener;
import com.fenvovel.module.flow.BaseFlow;
import com.fenvovel.module.shareandmore.BeginReadyFlow;

public final class AcFlow extends BaseFlow implements AcStates {

    public AcFlow(AudioHost audio) {
        super(audio);
    }

    @Override
    protected final void onCode(int inputType) {
        switch (inputType){
            case 1:
                // Initialises stateHold on first use and sets entranceKey from -1 to 0. The value is
                // 1534 when entranceKey was 2, otherwise 1532.
                if (getIntOrMinusOne(stateHold) == -1){
                    int sentinelCase = getIntOrMinusOne(entranceKey);
                    if(sentinelCase == -1){
                        putInt(entranceKey,0);
                    }
                    int initID = ( sentinelCase==2 )?1534:1532;

                    putInt(stateHold, initID);
                }
               // Bit 0x2 picks the state: 1534 has it set and leads to 102012, while 1532 has it
               // clear and leads to 102011. Any value stored earlier is tested the same way.
               if((getIntOrMinusOne(stateHold)&0x2) == 0x2)
                   scheduleState(102012);
               else
                    scheduleState(102011);
                break;
            case 2:
               scheduleState(102007);
                break;
            case 3:
                // Same steps as type 1.
                if (getIntOrMinusOne(stateHold) == -1){
                    int sentinelCase = getIntOrMinusOne(entranceKey);
                    if(sentinelCase == -1){
                        putInt(entranceKey,0);
                    }
                    int initID = ( sentinelCase==2 )?1534:1532;

                    putInt(stateHold, initID);
                }
               if((getIntOrMinusOne(stateHold)&0x2) == 0x2)
                   scheduleState(102012);
               else
                    scheduleState(102011);
                break;
            case 5:
               // A set stateSelected wins even when stateResult is 2, and 102009 runs only when
               // neither holds.
               if(isSet(BeginReadyFlow.stateSelected)){
                    scheduleState(102008);
               } else if ( getIntOrMinusOne(EditFavoriteListener.stateResult) == 2) {
                    scheduleState(102013);
               }else{
                    scheduleState(102009);
               }
                break;
            case 6:
                // Unlike types 1 and 3, this path leaves entranceKey at -1.
                if (getIntOrMinusOne(stateHold) == -1){
                    int initID = ( getIntOrMinusOne(entranceKey)==2 )?1534:1532;
                    putInt(stateHold, initID);
                }
               scheduleState(102010);
                break;
            case 7:
               // Schedules the same state as the cleared-bit branch of types 1 and 3, but never
               // reads or sets stateHold.
               scheduleState(102011);
                break;
            case 8:
               scheduleState(102014);
                break;
            case 9:
               scheduleState(102015);
                break;
            case 10:
               // Same state as type 6, without first giving stateHold a value.
               scheduleState(102010);
                break;
            case 11:
                scheduleState(102016);
                break;
            default:
                break;
        }
    }
}

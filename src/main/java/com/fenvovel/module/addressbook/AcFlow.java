package com.fenvovel.module.addressbook;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.address.editFav.EditFavoriteListener;
import com.fenvovel.module.flow.BaseFlow;
import com.fenvovel.module.shareandmore.BeginReadyFlow;

/**
 * Maps input types to flow events. Types 1 and 3 behave the same, and unknown types post nothing.
 */
public final class AcFlow extends BaseFlow implements AcStates {

    public AcFlow(AudioHost audio) {
        super(audio);
    }

    @Override
    protected final void onInput(int inputType) {
        switch (inputType){
            case 1:
                // Initialises stateHold on first use and sets sentinelC from -1 to 0. The value is
                // 1534 when sentinelC was 2, otherwise 1532.
                if (getInt(stateHold) == -1){
                    int sentinelCase = getInt(sentinelC);
                    if(sentinelCase == -1){
                        putInt(sentinelC,0);
                    }
                    int initID = ( sentinelCase==2 )?1534:1532;

                    putInt(stateHold, initID);
                }
               // Bit 0x2 picks the event: 1534 & 2 = 2 posts 102012, while 1532 & 2 = 0 posts
               // 102011.
               if((getInt(stateHold)&0x2) == 0x2)
                   postEvent(102012);
               else
                    postEvent(102011);
                break;
            case 2:
               postEvent(102007);
                break;
            case 3:
                if (getInt(stateHold) == -1){
                    int sentinelCase = getInt(sentinelC);
                    if(sentinelCase == -1){
                        putInt(sentinelC,0);
                    }
                    int initID = ( sentinelCase==2 )?1534:1532;

                    putInt(stateHold, initID);
                }
               if((getInt(stateHold)&0x2) == 0x2)
                   postEvent(102012);
               else
                    postEvent(102011);
                break;
            case 5:
               // A selected state takes precedence over a shared result of 2.
               if(getBoolean(BeginReadyFlow.stateSelected)){
                    postEvent(102008);
               } else if ( getSharedInt(EditFavoriteListener.stateResult) == 2) {
                    postEvent(102013);
               }else{
                    postEvent(102009);
               }
                break;
            case 6:
                // Unlike types 1 and 3, this path leaves sentinelC at -1.
                if (getInt(stateHold) == -1){
                    int initID = ( getInt(sentinelC)==2 )?1534:1532;
                    putInt(stateHold, initID);
                }
               postEvent(102010);
                break;
            case 7:
               postEvent(102011);
                break;
            case 8:
               postEvent(102014);
                break;
            case 9:
               postEvent(102015);
                break;
            case 10:
               postEvent(102010);
                break;
            case 11:
                postEvent(102016);
                break;
            default:
                break;
        }
    }
}

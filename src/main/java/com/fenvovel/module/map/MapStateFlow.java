/*
 * State object for MapFlow that turns numeric codes into scheduled events, which MapFlow's
 * transition table then matches.
 */
package com.fenvovel.module.map;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.flow.BaseFlow;

public final class MapStateFlow extends BaseFlow implements MapFlowConstants
{
    ///////////////////////////////////////////////////////////////////////////
    // constructors
    ///////////////////////////////////////////////////////////////////////////

    public MapStateFlow(AudioHost context )
    {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // abstracts
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected final void onCode(int code)
    {
        switch (code)
        {
            case 1:
                // Chooses by the map type stored under mapSentinelA2: 1 schedules 115002, 2
                // schedules 115001, 4 schedules 115003, and any other value schedules 115005.
                int err = getIntOrMinusOne(mapSentinelA2);
                if (err == 1)
                {
                	scheduleState(115002);
                }              
                else if (err == 2)
                {
                	scheduleState(115001);
                }
                else if (err == 4)
                {
                	scheduleState(115003);
                }
            	else
                {
            		scheduleState(115005); 
                }
                break;

            case 2:
                // 115008 is the event that takes MapFlow from -2147468633 to state 2.
                scheduleState(115008);
                break;

            default:
                break;
        }
    }

}

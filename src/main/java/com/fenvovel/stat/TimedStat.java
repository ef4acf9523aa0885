/*
 * A stat timed by a start and a later instant, with getWindow giving the span between them.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.stat.BaseStat;

public class TimedStat extends BaseStat implements com.fenvovel.framework.stat.TimedStat {
    private long endTime;

    public TimedStat(int type, int priority, boolean expandable) {
        super(type, priority, expandable);
        
        endTime = -1;
    }

    @Override
    public final void setStartTime(long time) {
        // While startTime is -1 the time becomes startTime; after that each call overwrites
        // endTime, so the window stretches to the latest time.
        if (startTime == -1) {
            startTime = time;
        } else {
            endTime = time;
        }
    }

    @Override
    public final long getStartTime(){
        return endTime;
    }

    @Override
    public final long getWindow() {
        long window = -1;
        // Stays -1 until both times are set; 1000 then 4500 gives 3500.
        if ((startTime != -1) && (endTime != -1)) {
            window = endTime - startTime;
        }

        return window;
    }

    @Override
    public int getSize() {
        return 2;
    }
}

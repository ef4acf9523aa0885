/*
 * A stat that holds one integer count and reports size 1, so DeltaStat reads it as a counter.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.stat.BaseStat;

public final class CounterStat extends BaseStat implements com.fenvovel.framework.stat.CounterStat {
    private int value;

    public CounterStat(int type, int priority, boolean expandable) {
        // The priority and expandable arguments are not passed on; the base always gets priority 4
        // and expandable true.
        super(type, 4, true);
    }

    @Override
    public final void setCount(int i) {
        this.value = i;
    }

    @Override
    public final int getCount() {
        return value;
    }

    @Override
    public final void reset() {
        this.value++;
    }

    @Override
    public final int getSize() {
        return 1;
    }
}

/*
 * Declares a stat holding an integer count that can be set and reset.
 */
package com.fenvovel.framework.stat;

public interface CounterStat extends Stat {
    public void setCount(int count);

    public int getCount();

    public void reset();
}

/*
 * Declares a stat that also reports a time window as a long.
 */
package com.fenvovel.framework.stat;

public interface TimedStat extends Stat {
    public long getWindow();
}

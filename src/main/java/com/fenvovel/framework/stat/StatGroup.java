/*
 * Declares a timed stat that groups other stats and reports their ids.
 */
package com.fenvovel.framework.stat;

public interface StatGroup extends TimedStat {
    void setStats(Stat[] stats);

    int[] getIds();
}

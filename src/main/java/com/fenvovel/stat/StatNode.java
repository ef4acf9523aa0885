/*
 * One queue entry: a stat or id, a type tag, links for StatQueue's list, and a creation time that
 * processEvent hands to setStartTime.
 */
package com.fenvovel.stat;

import com.fenvovel.framework.stat.Stat;

final class StatNode {
    static int TYPE_DEFAULT = 1;
    static int TYPE_STAT = 2;
    static int TYPE_EVENT = 3;

    Stat stat;
    int id;
    StatNode next;
    StatNode prev;
    int type;
    long time;

    StatNode() {
        type = TYPE_DEFAULT;
        time = System.currentTimeMillis();
    }
}

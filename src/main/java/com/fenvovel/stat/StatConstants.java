/*
 * Distance bucket bounds shared by the stat code, ascending from 50 to 1609.
 */
package com.fenvovel.stat;

public interface StatConstants {
    public final static int[] DISTANCE_BUCKETS = { 50, 100, 150, 200, 250, 300, 350,
            400, 500, 1609};
}

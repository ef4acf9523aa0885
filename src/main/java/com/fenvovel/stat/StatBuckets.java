package com.fenvovel.stat;

public interface StatBuckets {
    /**
     * Bounds ascend. Keep any new entry in order.
     */
    public final static int[] buckets = { 50, 100, 150, 200, 250, 300, 350,
            400, 500, 1609};
}

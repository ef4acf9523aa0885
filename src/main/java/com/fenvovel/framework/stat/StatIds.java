package com.fenvovel.framework.stat;

// All the stat Ids are defined here.
public interface StatIds {
    /**
     * All stat ids, as one array of plain ints.
     */
    int[] STAT_IDS = {
            720,
            700,
            701,
            702,
            703,
            704,
            705,
            706,
            707,
            708,
    };
}

/*
 * Item cache whose ten integer values are fixed in a static table and handed to the ItemCache base
 * through getIds.
 */
package com.fenvovel.app.android;

import com.fenvovel.app.ItemCache;

public final class TimingConfig extends ItemCache {
    private static final int[] delays;

    public static ItemCache getInstance() {
        if (instance == null) {
            instance = new TimingConfig();
        }
        return instance;
    }

    static {
        // Filled once at class load, and getIds returns this same array each time.
        final int n = 10;
        final int[] array = new int[n];
        array[0] = 200;
        array[1] = 50;
        array[2] = 50;
        array[3] = 500;
        array[4] = 150;
        array[5] = 100;
        array[6] = 300;
        array[7] = 300;
        array[8] = 300;
        array[9] = 60;
        delays = array;
    }

    @Override
    protected final int[] getIds() {
        return delays;
    }
}

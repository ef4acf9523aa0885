/*
 * Pairs an integer value with integer flags; ResultCache stores one per packed key.
 */
package com.fenvovel.ui.uilite.android;

public final class CacheEntry {
    int value;
    int flags;

    public CacheEntry(int speedLimit, int flags) {
        value = speedLimit;
        this.flags = flags;
    }
}

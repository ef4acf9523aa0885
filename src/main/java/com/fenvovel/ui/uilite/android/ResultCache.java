/*
 * Stores CacheEntry values in an ObjectStore under two integers packed into one Long key.
 */
package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.data.ObjectStore;

public final class ResultCache {
    ObjectStore cache;

    public static Long makeKey(int linkGlobalId, int tagId) {
        // The first argument fills the upper 32 bits and the second the lower 32. For example,
        // makeKey(1, 2) gives 0x100000002, which is 4294967298.
        return new Long(((long) linkGlobalId << 32) | tagId);
    }

    void put(int tagId, int linkGlobalId, int speedLimit, int flags) {
        try {
            Long key = makeKey(tagId, linkGlobalId);
            CacheEntry entry = new CacheEntry(speedLimit, flags);
            cache.put(key, entry);
        } catch (Throwable t) {
        }
    }
}

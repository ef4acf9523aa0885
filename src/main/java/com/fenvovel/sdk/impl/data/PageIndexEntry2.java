package com.fenvovel.sdk.impl.data;

/**
 * Index record linking a page key to its store and time.
 */
final class PageIndexEntry2 {
    public long pageKey;
    public String storeName;
    public long timestamp;

    PageIndexEntry2(PagedTileStore pagedTileStore) {
    }
}

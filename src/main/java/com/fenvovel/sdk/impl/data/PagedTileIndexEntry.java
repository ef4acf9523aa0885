/*
 * Index record linking a page key to its store name and creation time.
 */
package com.fenvovel.sdk.impl.data;

final class PagedTileIndexEntry {
    public long pageKey;
    public String storeName;
    public long timestamp;

    PagedTileIndexEntry(PagedTileStore pagedTileStore) {
    }
}

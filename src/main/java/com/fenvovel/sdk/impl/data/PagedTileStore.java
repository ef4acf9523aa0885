/*
 * Stores encoded tiles on disk, grouped into square pages of tilesPerSide by tilesPerSide tiles,
 * each page in its own database-backed byte map named pageStoreN. A tile key is split into a page
 * key and an in-page slot; loadedPages holds open pages, and pageIndex maps known page keys to
 * their store name and time. setEnabled() reads the persisted index, and clear() writes it back
 * and flushes dirty open pages. When eager is off, get() does not open an indexed page itself but
 * queues its key in dirtyPages and returns a placeholder; trim() later opens the queued pages and
 * asks the engine to reload.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.DatabaseProvider;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.sdk.framework.data.DataCodec;
import com.fenvovel.sdk.framework.map.ObjectCache;
import com.fenvovel.sdk.impl.map.BaseMapView;
import com.fenvovel.sdk.impl.map.TileMath;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PagedTileStore implements ObjectCache {
    /**
     * Keys of indexed pages that get() wanted but did not open; guarded by lock because findPage
     * adds to it and trim drains it.
     */
    private ObjectStore dirtyPages;
    private ObjectStore pageIndex;
    private ObjectStore loadedPages;
    private Object lock = new Object();
    /**
     * Numeric suffix for the next new store name; setEnabled raises it past every name it reads
     * from the index.
     */
    private int nextPageId = 0;
    private boolean eager;
    /**
     * Tiles per page, tilesPerSide squared.
     */
    private int pageSpan;
    private int tilesPerSide;
    private DataFactory dataFactory;
    private DataCodec codec;
    private BaseMapView engine;
    /**
     * Tile capacity as passed in; reported by size(). height is the page capacity, reported by
     * capacity().
     */
    private int width;
    private int height;
    private TraceLogger traceLog;

    public PagedTileStore(DataFactory dataFactory, BaseMapView dataSource, DataCodec codec, int tileCapacity, int pageCapacity, int tilesPerSide, long ttl, boolean eagerLoad) {
        this.dataFactory = dataFactory;
        this.width = tileCapacity;
        this.height = pageCapacity;
        this.tilesPerSide = tilesPerSide;
        this.pageSpan = tilesPerSide * tilesPerSide;
        this.eager = eagerLoad;
        // Store sizes are counted in pages: with tilesPerSide 4 (16 tiles a page) and tileCapacity
        // 256, loadedPages is created for 16 pages.
        int dim1 = tileCapacity / this.pageSpan;
        int dim2 = pageCapacity / this.pageSpan;
        this.loadedPages = dataFactory.createStore(dim1, true);
        this.pageIndex = dataFactory.createStore(dim2, true);
        this.dirtyPages = dataFactory.createStore(8, true);
        this.engine = dataSource;
        this.codec = codec;
        this.traceLog = dataSource.getTrace();
    }

    private PageHolder createPage(Long pk) {
        PageHolder page = null;
        try {
            Long min = (Long) this.pageIndex.peek();
            String storeName;
            if (min != null) {
                // Reuse the store of the oldest indexed page
                PagedTileIndexEntry entry = (PagedTileIndexEntry) this.pageIndex.get(min);
                // The previous page is dropped from the open set without going through unloadPage.
                this.loadedPages.remove(min);
                storeName = entry.storeName;
            } else {
                int i = this.nextPageId;
                // New stores are numbered in order: pageStore0, pageStore1 and so on.
                storeName = new StringBuffer().append("pageStore").append(i).toString();
                this.nextPageId++;
            }
            page = loadPage(storeName, pk);
            // The page starts empty even when its store held another page's tiles before.
            page.dataFile.clear();
            page.dirty = true;
            PagedTileIndexEntry newEntry = new PagedTileIndexEntry(this);
            newEntry.storeName = storeName;
            newEntry.pageKey = pk.longValue();
            newEntry.timestamp = System.currentTimeMillis();
            this.pageIndex.put(pk, newEntry);
        } catch (Throwable th) {
        }
        return page;
    }

    // Without load, an indexed but unloaded page is queued for trim() and a placeholder is returned.
    private PageHolder findPage(Long lookupKey, boolean load) {
        PageHolder pageHolder = null;
        Long pk;
        try {
            // A failure while computing the page key returns null.
            long pk2 = pageKey(lookupKey.longValue());
            pk = new Long(pk2);
            pageHolder = (PageHolder) this.loadedPages.get(pk);
            if (pageHolder != null) {
                return pageHolder;
            }
        } catch (Throwable th) {
            return pageHolder;
        }
        try {
            PagedTileIndexEntry entry = (PagedTileIndexEntry) this.pageIndex.get(pk);
            // A page that is neither open nor indexed yields null, which put() takes as the cue to
            // create it.
            if (entry != null) {
                if (load) {
                    pageHolder = loadPage(entry.storeName, pk);
                } else {
                    synchronized (this.lock) {
                        // Queued for trim(), which opens the page later.
                        this.dirtyPages.put(pk, pk);
                    }
                    PageHolder placeholder = new PageHolder();
                    try {
                        // loaded marks a placeholder: get() returns this holder itself instead of
                        // reading tile data from it.
                        placeholder.loaded = true;
                        this.engine.reload();
                        pageHolder = placeholder;
                    } catch (Throwable th2) {
                        pageHolder = placeholder;
                    }
                }
            }
        } catch (Throwable th3) {
        }
        return pageHolder;
    }

    /**
     * Returns the open page for pk; otherwise it opens storeName's byte map with room for one page
     * of tiles and caches it under pk.
     */
    private PageHolder loadPage(String storeName, Long pk) {
        PageHolder result = (PageHolder) this.loadedPages.get(pk);
        if (result == null) {
            DatabaseProvider db = this.engine.getDatabaseProvider();
            ByteMap file = this.dataFactory.createSession(null, db, storeName, true, false, this.pageSpan, true, null);
            file.compact();
            try {
                result = new PageHolder();
                result.dataFile = file;
                PageHolder previous = (PageHolder) this.loadedPages.put(pk, result);
                // A non-null result means another holder was replaced; it is written out if dirty.
                if (previous != null) {
                    unloadPage(previous);
                }
            } catch (Throwable th) {
            }
            this.pageIndex.add(pk);
            pk.longValue();
        }
        return result;
    }

    /**
     * Writes a dirty page's byte map to storage and logs the time taken at level 7; clean pages
     * are left untouched.
     */
    private void unloadPage(PageHolder tile) {
        long start = System.currentTimeMillis();
        if (tile.dirty) {
            tile.dataFile.flush();
            long end = System.currentTimeMillis();
            if (this.traceLog != null) {
                this.traceLog.log(new StringBuffer().append("unload page: ").append(end - start).toString(), (byte) 7);
            }
        }
    }

    // Key of the page that holds the tile: tile coordinates divided by the page size, zoom kept.
    private long pageKey(long compact) {
        int x = extractRow(compact);
        int y = extractCol(compact);
        // The zoom is the byte at bits 48 to 55. Example with tilesPerSide 4: row 10 and column 7
        // fall in page row 2, column 1, at the same zoom.
        return TileMath.packTileKey((long) (x / this.tilesPerSide), (long) (y / this.tilesPerSide), (int) ((compact >> 48) & 255));
    }

    // Position of the tile inside its page.
    private int tileSlot(long compact) {
        int x = extractRow(compact);
        int y = extractCol(compact);
        // Row in the high 16 bits, column in the low: with tilesPerSide 4, row 10 and column 7
        // give (2 << 16) | 3 = 131075.
        return ((x % this.tilesPerSide) << 16) | (y % this.tilesPerSide);
    }

    /**
     * Opens the single-record index store; compact() is skipped when clearOnInit is set.
     */
    private ByteMap openIndex(boolean clearOnInit) {
        DatabaseProvider db = this.engine.getDatabaseProvider();
        ByteMap index = this.dataFactory.createSession(null, db, "pageIndexStore", true, false, 1, true, null);
        if (!clearOnInit) {
            index.compact();
        }
        return index;
    }

    private static int extractRow(long compact) {
        // Bits 24 to 47 of the tile key.
        return (int) ((compact >> 24) & 16777215);
    }

    private static int extractCol(long compact) {
        // Low 24 bits of the tile key.
        return (int) (compact & 16777215);
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final Object get(long compact) {
        // eager decides whether an indexed page is opened now or queued for trim().
        PageHolder page = findPage(new Long(compact), this.eager);
        Object data = page;
        int offset = tileSlot(compact);
        Integer key = new Integer(offset);
        if (data != null) {
            // Placeholders pass through unchanged; real pages are read at the tile's slot.
            if (!page.loaded) {
                data = page.dataFile.get(key);
            }
        }
        // Only byte[] values go through the codec; anything else, including null, is returned
        // unchanged.
        return data instanceof byte[] ? this.codec.decode((byte[]) data) : data;
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void clear() {
        // true skips compact() on the index store.
        ByteMap index = openIndex(true);
        DataBuffer indexData = this.dataFactory.getBuffer();
        // Layout: tilesPerSide first, then one child per page holding key, timestamp and store
        // name; setEnabled reads it back in the same order.
        indexData.writeLong((long) this.tilesPerSide);
        Vector values = this.pageIndex.elements();
        for (int i = 0; i < values.size(); i++) {
            PagedTileIndexEntry entry = (PagedTileIndexEntry) values.elementAt(i);
            DataBuffer entrySlice = this.dataFactory.getBuffer();
            indexData.appendChild(entrySlice);
            entrySlice.writeLong(entry.pageKey);
            entrySlice.writeLong(entry.timestamp);
            entrySlice.writeString(entry.storeName);
        }
        index.put(new Integer(0), indexData.toByteArray());
        index.flush();
        // Then every open page is flushed if dirty; the pages stay open.
        Enumeration enumeration = this.loadedPages.keys();
        while (enumeration.hasMoreElements()) {
            Long pk = (Long) enumeration.nextElement();
            PageHolder page = (PageHolder) this.loadedPages.get(pk);
            unloadPage(page);
        }
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void put(long compact, Object obj) {
        long pk = pageKey(compact);
        Long key = new Long(pk);
        // Opens the page if it is indexed; when this yields null, a new page is created, possibly
        // reusing the store that createPage picks.
        PageHolder page = findPage(new Long(compact), true);
        int offset = tileSlot(compact);
        Integer tileKey = new Integer(offset);
        if (page == null) {
            page = createPage(key);
        }
        if (page != null) {
            page.dataFile.put(tileKey, this.codec.encode(obj));
            // Marks the page so unloadPage will write it.
            page.dirty = true;
        }
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void setEnabled(boolean status) {
        try {
            // status is passed on as clearOnInit.
            ByteMap index = openIndex(status);
            Hashtable t = new Hashtable();
            byte[] indexBuffer = index.get(new Integer(0));
            if (indexBuffer != null) {
                DataBuffer buf = this.dataFactory.wrap(indexBuffer, 0);
                int dim = (int) buf.readLong(0);
                // An index written with a different page size is ignored entirely, because its
                // page keys and slots were computed with that size.
                if (dim == this.tilesPerSide) {
                    for (int i = 0; i < buf.getChildCount(); i++) {
                        DataBuffer slice = buf.getChild(i);
                        // Field indices count each type separately, mirroring the write order in
                        // clear(): key is long 0, time long 1, name string 0.
                        long pageKey = slice.readLong(0);
                        long timestamp = slice.readLong(1);
                        String storeName = slice.readString(0);
                        // Only the first entry per store name is kept.
                        if (!t.containsKey(storeName)) {
                            t.put(storeName, storeName);
                            PagedTileIndexEntry entry = new PagedTileIndexEntry(this);
                            entry.storeName = storeName;
                            entry.pageKey = pageKey;
                            entry.timestamp = timestamp;
                            this.pageIndex.put(new Long(pageKey), entry);
                            // Example: reading pageStore7 raises nextPageId to at least 8, so new
                            // names skip past it.
                            int num = Integer.parseInt(storeName.substring("pageStore".length()));
                            if (num >= this.nextPageId) {
                                this.nextPageId = num + 1;
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void trim() {
        Vector keys;
        // The queue is copied and emptied under the lock, so findPage can keep queuing while pages
        // load.
        synchronized (this.lock) {
            if (this.dirtyPages.size() == 0) {
                return;
            }
            keys = this.dirtyPages.elements();
            this.dirtyPages.clear();
        }
        boolean dirty = false;
        long start = System.currentTimeMillis();
        int i = 0;
        while (i < keys.size()) {
            Long pk = (Long) keys.elementAt(i);
            PagedTileIndexEntry entry = (PagedTileIndexEntry) this.pageIndex.get(pk);
            // Keys that are no longer indexed are skipped.
            if (entry != null) {
                loadPage(entry.storeName, pk);
                dirty = true;
            }
            i++;
        }
        long end = System.currentTimeMillis();
        if (dirty) {
            if (this.traceLog != null) {
                this.traceLog.log(new StringBuffer().append("load page: ").append(end - start).toString(), (byte) 7);
            }
            // One reload for the whole batch, and only if at least one page was opened.
            this.engine.reload();
        }
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final int size() {
        // The tile capacity given to the constructor.
        return this.width;
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final int capacity() {
        return this.height;
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void flush() {
        // Drops the open pages without calling unloadPage, so nothing is written here.
        this.loadedPages.clear();
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final Vector values() {
        // No value list is offered; callers receive null.
        return null;
    }
}

/*
 * Implements ObjectCache as a paged store of Long-keyed values kept in named ByteMap sessions from
 * the map view's database provider. New values go into a current DataPage until it refuses one;
 * that page then moves to the in-memory page cache, and an index slot is emptied to become the
 * next current page. Lookups find a key's page through a key-to-page cache or a scan of the index
 * entries. Depending on the eager flag, they load a missing page at once or queue it for trim.
 * currentPage is created by setEnabled, and most other operations read it.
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

import java.util.Enumeration;
import java.util.Vector;

public final class PageStore implements ObjectCache
{
    private DataFactory factory;
    private DataCodec codec;
    private int size;
    private int capacity;
    private int pageBytes;
    private long idleTimeout;
    private boolean eager;
    private BaseMapView mapView;
    private DataPage currentPage;
    private ObjectStore pageIndex;
    private ObjectStore pages;
    private ObjectStore pendingLoads;
    private ObjectStore keyToPage;
    private int indexCapacity;
    private int maxPages;
    private int maxIndexEntries;
    private Object lock;
    private TraceLogger traceLog;
    private Vector scratchPages;
    private Vector pendingIds;

    public PageStore(final DataFactory ahandler, final BaseMapView aview, final DataCodec abinarySerializer, final int asize, final int acapacity, final int apageSize, final long aidleTimeout, final boolean atilePreload)
    {
        this.indexCapacity = 128;
        this.currentPage = null;
        this.lock = new Object();
        this.scratchPages = new Vector(128);
        this.pendingIds = new Vector(128);
        this.factory = ahandler;
        this.mapView = aview;
        this.codec = abinarySerializer;
        this.size = asize;
        this.capacity = acapacity;
        this.pageBytes = apageSize;
        this.idleTimeout = aidleTimeout;
        this.eager = atilePreload;
        // Sizes are given in kilobytes: a size of 512 with 4096-byte pages gives 128 cached pages.
        // The capacity figure sizes the index the same way, and the checks below set floors of 1
        // and 2.
        this.maxPages = (this.size << 10) / this.pageBytes;
        this.maxIndexEntries = (this.capacity << 10) / this.pageBytes;
        this.traceLog = this.mapView.getTrace();
        if (this.maxPages <= 0)
        {
            this.maxPages = 1;
        }
        if (this.maxIndexEntries < 2)
        {
            this.maxIndexEntries = 2;
        }
        this.pages = ahandler.createStore(this.maxPages, true);
        this.pageIndex = ahandler.createStore(this.maxIndexEntries, true);
        // Remembers which page each key was found in, so findPageId scans the index only on a
        // miss.
        this.keyToPage = ahandler.createStore(this.indexCapacity, true);
        // Page ids queued for trim, each stored as both key and value.
        this.pendingLoads = ahandler.createStore(8, true);
    }

    private ByteMap openStore(final String name)
    {
        synchronized (this.lock)
        {
            final DatabaseProvider provider = this.mapView.getDatabaseProvider();
            // Opens the named byte store through the factory with the map view's database
            // provider; every store this class opens uses the same remaining arguments.
            return this.factory.createSession(null, provider, name, true, false, 1, true, null);
        }
    }

    private DataPage loadPage(final PageIndexEntry entry, final Integer pageKey, final boolean loadOnly)
    {
        synchronized (this.lock)
        {
            DataPage page = null;
            try
            {
                // When a timeout is set (-1 disables it), an entry whose timestamp is older than
                // idleTimeout is evicted first. Eviction empties its slots and key mappings, so
                // the page loaded below decodes no values.
                if (this.idleTimeout != -1L && System.currentTimeMillis() > entry.timestamp + this.idleTimeout)
                {
                    this.evictPage(pageKey);
                }
                // Unless loadOnly is set, a page already in memory, whether current or cached, is
                // returned without touching storage.
                if (!loadOnly)
                {
                    if (this.currentPage.index.pageId == entry.pageId)
                    {
                        page = this.currentPage;
                    }
                    else
                    {
                        page = (DataPage) this.pages.get(pageKey);
                    }
                    if (page != null)
                    {
                        return page;
                    }
                }
                // The page image is the single value under key 0 of the page's own store. loadOnly
                // pages, such as the current page read by setEnabled, are not placed in the page
                // cache.
                final ByteMap bStore = this.openStore(pageStoreName(pageKey));
                bStore.compact();
                final byte[] bData = bStore.get(new Integer(0));
                page = new DataPage(this, entry, bData, this.codec, this.factory);
                if (!loadOnly)
                {
                    // Replacing a cached page under the same id writes the old one back first if
                    // it is dirty.
                    final DataPage old = (DataPage) this.pages.put(pageKey, page);
                    if (old != null)
                    {
                        this.unloadPage(old);
                    }
                }
                // add is called on the index store with this page's id, and also with the current
                // page's id when that differs.
                this.pageIndex.add(pageKey);
                if (this.currentPage != null && pageKey != this.currentPage.index.pageId)
                {
                    this.pageIndex.add(new Integer(this.currentPage.index.pageId));
                }
            }
            catch (Throwable error)
            {
            }
            // Any exception leaves page as it was at that point, often null, and is swallowed.
            return page;
        }
    }

    private static String pageStoreName(final int index)
    {
        // Store names join a fixed prefix with the page id, so page 7 lives in binPageStore7.
        return "binPageStore" + index;
    }

    /**
     * Only dirty pages are written. The page fills a fresh pageBytes buffer, which is stored under
     * key 0 and flushed, then dirty is cleared; a page that fails to fill it stays dirty and unwritten.
     * A null page throws.
     */
    private void unloadPage(final DataPage page)
    {
        synchronized (this.lock)
        {
            final long ax = System.currentTimeMillis();
            if (page.dirty)
            {
                synchronized (this.lock)
                {
                    final String bStoreName = pageStoreName(page.index.pageId);
                    final byte[] bDataStore = new byte[this.pageBytes];
                    if (!page.saveToBytes(bDataStore))
                    {
                        return;
                    }
                    final ByteMap store = this.openStore(bStoreName);
                    store.put(new Integer(0), bDataStore);
                    store.flush();
                    final long ay = System.currentTimeMillis();
                    if (this.traceLog != null)
                    {
                        // Logs the milliseconds the write took.
                        this.traceLog.log("unload page: " + (ay - ax), (byte) 0x7);
                    }
                    page.dirty = false;
                }
            }
        }
    }

    private Object getValue(final long apageId)
    {
        final Long key = new Long(apageId);
        Object value = null;
        synchronized (this.lock)
        {
            // The eager flag decides whether a page missing from memory is read now or only queued
            // for trim.
            final DataPage page = this.getPage(key, this.eager);
            if (page != null)
            {
                // A placeholder page, marked loaded, is returned itself. A real page yields its
                // stored value for the key, or null if it has none.
                if (page.loaded)
                {
                    value = page;
                }
                else
                {
                    value = page.storage.get(key);
                }
            }
        }
        return value;
    }

    private Integer findPageId(final Long key)
    {
        synchronized (this.lock)
        {
            // A miss scans the index entries from last to first and caches the first match. A key
            // found in no entry returns null and is not cached.
            Integer localPageId = (Integer) this.keyToPage.get(key);
            if (localPageId == null)
            {
                try
                {
                    // scratchPages is shared working space used only while the lock is held; it is
                    // emptied before and after each use.
                    this.scratchPages.removeAllElements();
                    this.pageIndex.copyValuesTo(this.scratchPages);
                    for (int i = this.scratchPages.size() - 1; i >= 0; --i)
                    {
                        final PageIndexEntry entry = (PageIndexEntry) this.scratchPages.elementAt(i);
                        if (entry.entryMap.containsKey(key))
                        {
                            localPageId = new Integer(entry.pageId);
                            this.keyToPage.put(key, localPageId);
                            break;
                        }
                    }
                    this.scratchPages.removeAllElements();
                }
                catch (Throwable error) {}
            }
            return localPageId;
        }
    }

    private DataPage getPage(final Long pageId, final boolean bLoadIfNULL)
    {
        synchronized (this.lock)
        {
            final Integer localPageId = this.findPageId(pageId);
            if (localPageId == null)
            {
                return null;
            }
            DataPage page;
            try
            {
                // Before setEnabled has created currentPage, this comparison throws and the lookup
                // returns null.
                if (this.currentPage.index.pageId == localPageId)
                {
                    page = this.currentPage;
                }
                else
                {
                    page = (DataPage) this.pages.get(localPageId);
                }
            }
            catch (Throwable error)
            {
                return null;
            }
            if (page == null)
            {
                try
                {
                    final PageIndexEntry index = (PageIndexEntry) this.pageIndex.get(localPageId);
                    if (index != null)
                    {
                        // In non-eager mode the id is queued for trim and a fresh placeholder page
                        // is returned, so the caller gets the placeholder instead of a value until
                        // trim loads the page.
                        if (bLoadIfNULL)
                        {
                            page = this.loadPage(index, localPageId, false);
                        }
                        else
                        {
                            synchronized (this.lock)
                            {
                                this.pendingLoads.put(localPageId, localPageId);
                            }
                            (page = new DataPage(this)).loaded = true;
                            mapView.getObjectCache().capacity();
                        }
                    }
                }
                catch (Throwable error2) {}
            }
            return page;
        }
    }

    private void initCurrentPage()
    {
        synchronized (this.lock)
        {
            try
            {
                // The new current page takes the slot whose id peek returns from the index store,
                // or slot 0 when peek returns null. evictPage empties that slot, so the page
                // starts with no entries.
                final Integer index = (Integer) this.pageIndex.peek();
                final int pageId = (index == null) ? 0 : index;
                final PageIndexEntry entry = this.evictPage(pageId);
                final byte[] useData = new byte[this.pageBytes];
                this.currentPage = new DataPage(this, entry, useData, this.codec, this.factory);
                // Stamping the entry now starts its idle timeout as checked in loadPage.
                entry.timestamp = System.currentTimeMillis();
            }
            catch (Throwable error)
            {
            }
        }
    }

    protected final PageIndexEntry evictPage(final Integer pageId)
    {
        synchronized (this.lock)
        {
            // Eviction drops the cached page without writing it back, removes all its key
            // mappings, and resets the entry to empty with the current page size. The entry stays
            // in the index for reuse, and an unknown id returns null.
            final PageIndexEntry entry = (PageIndexEntry) this.pageIndex.get(pageId);
            if (entry != null)
            {
                this.pages.remove(pageId);
                final Enumeration keys = entry.entryMap.keys();
                while (keys.hasMoreElements())
                {
                    final Long mapKey = (Long) keys.nextElement();
                    this.keyToPage.remove(mapKey);
                }
                entry.entryMap.clear();
                entry.usedBytes = 0;
                entry.pageSize = this.pageBytes;
            }
            return entry;
        }
    }

    @Override
    public final Object get(final long apageId)
    {
        return this.getValue(apageId);
    }

    @Override
    public final void clear()
    {
        synchronized (this.lock)
        {
            // The saved index is one DataBuffer: the current page id first, then one child per
            // index entry in toHandle layout, padded with zeros up to pageBytes when shorter.
            // setEnabled reads this same layout back.
            final ByteMap store = this.openStore("binPageIndexStore");
            final DataBuffer buffer = this.factory.getBuffer();
            buffer.writeLong(this.currentPage.index.pageId);
            this.scratchPages.removeAllElements();
            this.pageIndex.copyValuesTo(this.scratchPages);
            for (int i = 0; i < this.scratchPages.size(); ++i)
            {
                buffer.appendChild(((PageIndexEntry) this.scratchPages.elementAt(i)).toHandle(this.factory));
            }
            byte[] data = buffer.toByteArray();
            if (data.length < this.pageBytes)
            {
                final byte[] newData = new byte[this.pageBytes];
                System.arraycopy(data, 0, newData, 0, data.length);
                data = newData;
            }
            store.put(new Integer(0), data);
            store.flush();
            // After the index is saved, every cached page and then the current page are written
            // back if dirty; all of them stay in memory.
            final Enumeration keys = this.pages.keys();
            while (keys.hasMoreElements())
            {
                final Integer ncKey = (Integer) keys.nextElement();
                final DataPage pg = (DataPage) this.pages.get(ncKey);
                this.unloadPage(pg);
            }
            this.unloadPage(this.currentPage);
            this.scratchPages.removeAllElements();
        }
    }

    @Override
    public final void put(final long apageId, final Object value)
    {
        final Long index = new Long(apageId);
        synchronized (this.lock)
        {
            try
            {
                this.findPageId(index);
                // When the current page refuses the value, it moves into the page cache under its
                // id, writing back any page it displaces. A freshly emptied slot then becomes the
                // current page and receives the value. A second refusal, as for a value larger
                // than a whole page, is dropped silently.
                if (!this.currentPage.putEntry(index, value))
                {
                    final Integer nIntKey = new Integer(this.currentPage.index.pageId);
                    final DataPage old = (DataPage) this.pages.put(nIntKey, this.currentPage);
                    this.pageIndex.add(nIntKey);
                    if (old != null)
                    {
                        this.unloadPage(old);
                    }
                    this.initCurrentPage();
                    this.currentPage.putEntry(index, value);
                }
            }
            catch (Throwable error) {}
        }
    }

    @Override
    public final void setEnabled(final boolean enabled)
    {
        synchronized (this.lock)
        {
            try
            {
                final ByteMap store = this.openStore("binPageIndexStore");
                byte[] bData;
                // With enabled false, the saved index is read back. With true it is not read, and
                // the index is rebuilt with empty entries.
                if (!enabled)
                {
                    store.compact();
                    bData = store.get(new Integer(0));
                }
                else
                {
                    bData = null;
                }
                int initNew = 0;
                int indexId = 0;
                if (bData != null)
                {
                    final DataBuffer data = this.factory.wrap(bData, 0);
                    indexId = (int) data.readLong(0);
                    for (int i = 0; i < data.getChildCount(); ++i)
                    {
                        final DataBuffer indexData = data.getChild(i);
                        final PageIndexEntry entry = new PageIndexEntry(this.factory);
                        entry.restore(indexData);
                        // Entries whose ids reach the index capacity are skipped. An entry saved
                        // with a different page size stops the restore, and the index is rebuilt
                        // empty.
                        if (entry.pageId < this.pageIndex.capacity())
                        {
                            if (entry.pageSize != this.pageBytes)
                            {
                                new PageIndexEntry(entry.pageId, this.factory, this.pageBytes);
                                initNew = 1;
                                break;
                            }
                            this.pageIndex.put(new Integer(entry.pageId), entry);
                        }
                    }
                }
                else
                {
                    initNew = 1;
                    indexId = -1;
                }
                if (initNew != 0)
                {
                    // Rebuilding fills every slot from 0 to capacity - 1 with an empty entry of
                    // pageBytes, then picks a current page.
                    this.pageIndex.clear();
                    for (int k = 0; k < this.pageIndex.capacity(); ++k)
                    {
                        final Integer keyIndex = new Integer(k);
                        final PageIndexEntry indexEntry = new PageIndexEntry(keyIndex, this.factory, this.pageBytes);
                        this.pageIndex.put(keyIndex, indexEntry);
                    }
                    this.initCurrentPage();
                }
                else
                {
                    final PageIndexEntry currentEntry = (PageIndexEntry) this.pageIndex.get(new Integer(indexId));
                    // Otherwise the page named by the saved current id is read fresh into
                    // currentPage without entering the page cache. Slots from the index's size up
                    // to its capacity then get empty entries.
                    this.currentPage = this.loadPage(currentEntry, new Integer(currentEntry.pageId), true);
                    if (this.pageIndex.size() < this.pageIndex.capacity())
                    {
                        for (int slot = this.pageIndex.size(); slot < this.pageIndex.capacity(); ++slot)
                        {
                            final Integer slotKey = new Integer(slot);
                            final PageIndexEntry slotEntry = new PageIndexEntry(slotKey, this.factory, this.pageBytes);
                            this.pageIndex.put(slotKey, slotEntry);
                        }
                    }
                }
            }
            catch (Throwable error) { }
        }
    }

    @Override
    public final void trim()
    {
        // The queue is copied and cleared under the lock, and the pages are loaded outside it;
        // loadPage takes the lock itself for each page.
        this.pendingIds.removeAllElements();
        synchronized (this.lock)
        {
            if (this.pendingLoads.size() == 0)
            {
                return;
            }
            this.pendingLoads.copyValuesTo(this.pendingIds);
            this.pendingLoads.clear();
        }
        boolean didLoad = false;
        final long startTime = System.currentTimeMillis();
        for (int i = 0; i < this.pendingIds.size(); ++i)
        {
            final Integer pageId = (Integer) this.pendingIds.elementAt(i);
            final PageIndexEntry entry = (PageIndexEntry) this.pageIndex.get(pageId);
            if (entry != null)
            {
                this.loadPage(entry, pageId, false);
                didLoad = true;
            }
        }
        final long endTime = System.currentTimeMillis();
        // Only when at least one queued id still had an index entry is the load time logged and
        // the map view reloaded.
        if (didLoad)
        {
            if (this.traceLog != null)
            {
                this.traceLog.log("load page: " + (endTime - startTime), (byte) 0x7);
            }
            this.mapView.reload();
        }
        this.pendingIds.removeAllElements();
    }

    @Override
    public final int capacity()
    {
        // Returns the constructor's capacity argument as given, not a count of pages or entries.
        return this.capacity;
    }

    /**
     * Writes back dirty cached pages, drops them from memory and clears the saved directory. The
     * current page is neither written nor dropped. The lock is held for the whole operation.
     */
    @Override
    public final void flush()
    {
        synchronized (this.lock)
        {
            final Enumeration keys = this.pages.keys();
            while (keys.hasMoreElements())
            {
                final Integer ncKey = (Integer) keys.nextElement();
                final DataPage pg = (DataPage) this.pages.get(ncKey);
                this.unloadPage(pg);
            }
            this.pages.clear();
            final ByteMap store = this.openStore("binPageIndexStore");
            store.clear();
        }
    }

    @Override
    public final int size()
    {
        // Returns the constructor's size argument, not the number of stored values.
        return this.size;
    }

    @Override
    public final Vector values()
    {
        return null;
    }
}

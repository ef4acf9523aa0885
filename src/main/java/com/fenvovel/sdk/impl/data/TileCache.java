/*
 * Wraps an IntLruCache of tiles and saves it to, or restores it from, record 0 of a
 * database-backed byte map named by key. Reads and writes go straight to the memory cache; disk
 * work is deferred: clear() snapshots the live entries, setEnabled() requests a reload, and both
 * queue a FlushTask that later calls persist() or loadPersisted(). The savePending and dirty flags
 * carry those requests to the task, while changed records whether put() or flush() altered the
 * cache since the last save or load. Storage is touched only while index is positive.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.cache.intcache.IntLruCache;
import com.fenvovel.cache.intcache.LongArrayList;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DatabaseProvider;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.ObjectCache;
import com.fenvovel.sdk.impl.map.BaseMapView;
import com.fenvovel.sdk.impl.map.CacheEntry;
import com.fenvovel.sdk.impl.map.FlaggedTask;

import java.util.Vector;

public final class TileCache implements ObjectCache {
    protected boolean clearOnLoad;
    protected boolean dirty;
    private BaseMapView dataSource;
    /**
     * When true, loadRecords restores nothing, so persisted records are not loaded.
     */
    private boolean readOnly;
    protected boolean savePending;
    private boolean changed;
    private IntLruCache cache;
    private String key;
    /**
     * Must be above zero for persist() and loadPersisted() to touch storage; also reported by
     * capacity().
     */
    private int index;
    /**
     * Snapshot taken by clear() and handed to persist() under the object lock; null means there is
     * nothing to store.
     */
    private byte[] pendingBytes;

    public TileCache(BaseMapView dataSource, String key, IntLruCache cache, int index, boolean readOnly) {
        this.dataSource = dataSource;
        this.cache = cache;
        this.index = index;
        this.key = key;
        this.readOnly = readOnly;
    }

    // Restores the entries that have not expired yet from a persisted snapshot.
    private void loadRecords(byte[] data) {
        if (!this.readOnly) {
            long now = System.currentTimeMillis();
            DataBuffer buf = this.dataSource.getData().wrap(data, 0);
            for (int i = 0; i < buf.getChildCount(); i++) {
                DataBuffer slice = buf.getChild(i);
                long timestamp = slice.readLong(1);
                // Records whose stored time has passed are dropped: with now at 1000, a record
                // stamped 999 is skipped and one stamped 1000 is kept.
                if (now <= timestamp) {
                    long key = slice.readLong(0);
                    CacheEntry tile = new FlaggedTask();
                    tile.setKey(key);
                    tile.setData(slice.getBinary());
                    tile.setExpiry(timestamp);
                    try {
                        this.cache.put(key, tile);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // Serializes the entries that have not expired yet; null if there is nothing to store.
    private byte[] snapshot() {
        long now = System.currentTimeMillis();
        // The cache's monitor is held while its keys are walked and read.
        synchronized (this.cache) {
            LongArrayList keys = this.cache.keys();
            DataBuffer buffer = this.dataSource.getData().getBuffer();
            for (int i = 0; i < keys.size(); i++) {
                long k = keys.get(i);
                Object val = this.cache.get(k);
                if (val instanceof MapTile) {
                    MapTile tile = (MapTile) val;
                    if (now <= tile.getTimestamp()) {
                        DataBuffer rec = this.dataSource.getData().getBuffer();
                        rec.writeLong(k);
                        rec.writeLong(tile.getTimestamp());
                        rec.writeBytes(tile.getData());
                        buffer.appendChild(rec);
                    }
                } else {
                    // A single value that is not a MapTile discards the whole snapshot.
                    return null;
                }
            }
            if (buffer.getChildCount() == 0) {
                return null;
            }
            return buffer.toByteArray();
        }
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final Object get(long key) {
        return this.cache.get(key);
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void clear() {
        // Set before the snapshot is taken, so the queued task will call persist().
        this.savePending = true;
        byte[] bytes = snapshot();
        synchronized (this) {
            this.pendingBytes = bytes;
        }
        this.dataSource.getThreadManager().addJob(new FlushTask(this));
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void put(long key, Object tile) {
        try {
            this.cache.put(key, tile);
            synchronized (this) {
                // persist() writes only when this is set; a put that throws leaves it unchanged.
                this.changed = true;
            }
        } catch (Throwable th) {
        }
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void setEnabled(boolean status) {
        this.dirty = true;
        this.clearOnLoad = status;
        this.dataSource.getThreadManager().addJob(new FlushTask(this));
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final synchronized void trim() {
    }

    protected final void loadPersisted(boolean clearFirst) {
        try {
            if (this.index > 0) {
                DatabaseProvider db = this.dataSource.getDatabaseProvider();
                ByteMap filecache = this.dataSource.getData().createSession(null, db, this.key, true, false, 1, true, null);
                filecache.compact();
                byte[] blob = filecache.get(new Integer(0));
                // With clearFirst the memory cache is emptied before the stored records are added
                // back.
                if (clearFirst) {
                    this.cache.clear();
                }
                loadRecords(blob);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Reset even when reading failed, so restored entries alone do not cause a write on the
        // next persist().
        this.changed = false;
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final int size() {
        return this.cache.capacity;
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final int capacity() {
        return this.index;
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final void flush() {
        this.cache.clear();
        // Marks a change so the next persist() rewrites storage.
        this.changed = true;
    }

    @Override // com.fenvovel.sdk.framework.map.ObjectCache
    public final Vector values() {
        return this.cache.values();
    }

    protected final void persist() {
        boolean wasChanged;
        byte[] bytes;
        // changed and pendingBytes are taken and reset together under the lock, so a put() that
        // arrives afterwards counts as a new change.
        synchronized (this) {
            wasChanged = this.changed;
            bytes = this.pendingBytes;
            if (wasChanged) {
                this.pendingBytes = null;
                this.changed = false;
            }
        }
        if (wasChanged) {
            try {
                if (this.index > 0) {
                    DatabaseProvider db = this.dataSource.getDatabaseProvider();
                    ByteMap filecache = this.dataSource.getData().createSession(null, db, this.key, true, false, 1, true, null);
                    // The stored record is removed first; if no snapshot bytes were taken, the
                    // store is left empty.
                    filecache.clear();
                    if (bytes != null) {
                        filecache.put(new Integer(0), bytes);
                        filecache.flush();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}

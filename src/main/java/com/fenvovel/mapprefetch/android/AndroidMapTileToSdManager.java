/*
 * Keeps blocks of map tiles on external storage, one directory per bucket key under cachePath,
 * each holding "<blockKey>_bin" files. Each directory is tracked as a CacheEntry in one of two
 * tables, split by zoom above 15 versus 15 or below, and minBytes holds the running byte total of
 * all tracked entries. checkReady loads state once, guarded by dirty: it checks mapdata_meta
 * against the current settings and clears everything on a mismatch or read error, otherwise
 * rebuilding the tables from mapdata_index plus a directory scan. handleData collects incoming
 * tiles into currentBlock and, once every slot is filled and the cache is enabled, evicts the
 * least recently accessed entry if needed and writes the block. hasSpace writes the meta and index
 * files back.
 */
package com.fenvovel.mapprefetch.android;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.mapprefetch.CacheEntry;
import com.fenvovel.mapprefetch.TileBlock;
import com.fenvovel.mapprefetch.TileCache;
import com.fenvovel.sdk.impl.map.TileDataCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;

public class AndroidMapTileToSdManager extends TileCache {

    /**
     * Passes fixed values 100, 4 and 4 to the superclass in place of the tileSize, tileCountX and
     * tileCountY arguments, and starts with fetching and writing turned off.
     */
    public AndroidMapTileToSdManager(int tileSize, int scale, int tileCountX, int tileCountY, String cachePath,
            String serverUrl, String version, DataFactory dataManager, Context appCtx) {
        super(100, scale, 4, 4, cachePath, serverUrl, version, dataManager, appCtx);
        allowFetch = false;
        enabled = false;
    }

    /**
     * Adds every numeric-named directory under cachePath that the tables lack, sizing each from
     * disk. The scan is skipped when the listing, less two for mapdata_meta and mapdata_index,
     * equals skipCount. For example, an index of 10 entries and 12 listed files skips it.
     */
    private void loadEntries(int skipCount) {
        File f = new File(cachePath);
        File[] files = f.listFiles();
        Hashtable<Long, CacheEntry> entries;
        if (files.length-2 != skipCount)
            for (int i = 0; i < files.length; i++) {
                File tileDir = files[i];
                if (tileDir.isDirectory()) {
                    try {
                        // Names that are not numbers, such as the meta and index files, throw here
                        // and are skipped by the empty catch.
                        long tileHash = Long.parseLong(tileDir.getName());
                        int zoom = TileDataCache.extractZoom(tileHash);
                        entries = zoom > 15 ? highZoomEntries : lowZoomEntries;
                        if (entries.get(tileHash) == null) {
                            // All three times come from the directory's modification time. Bytes
                            // and rows start at 0 and are filled in by measureEntry.
                            CacheEntry e = new CacheEntry(tileHash, zoom, 0, 0, tileDir.lastModified(), tileDir.lastModified(), tileDir.lastModified(), scale, tileSize, cachePath);
                            measureEntry(e);
                            this.minBytes += e.byteCount;
                            entries.put(tileHash, e);
                        }
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
    }

    /**
     * Drops every entry whose lastAccess is below the given value, taking its bytes off minBytes
     * and deleting its directory.
     */
    private void evictStale(long tileHash, Hashtable<Long, CacheEntry> entries) {
        for (Enumeration<CacheEntry> en = entries.elements(); en.hasMoreElements();) {
            CacheEntry e = en.nextElement();
            if (e.lastAccess < tileHash) {
                this.minBytes -= e.byteCount;
                entries.remove(e.tileKey);
                deleteTileFiles(e.tileKey);
            }
        }
    }

    /**
     * Sets rowCount to the directory's file count and byteCount to the sum of available() over the
     * files. A file modified after dayStart and less than one day (86400000 ms) after it also adds
     * its size to updateTime. For example, with dayStart 1000, a file stamped 5000 counts. A file
     * that cannot be opened adds nothing.
     */
    private void measureEntry(CacheEntry e) {
        File tileDir = new File(cachePath + "/" + e.tileKey);
        File[] files = tileDir.listFiles();
        e.rowCount = files.length;
        int byteCount = 0;
        for (int i = 0; i < files.length; i++) {
            try {
                FileInputStream fis = new FileInputStream(files[i]);
                int fileSize = fis.available();
                long lastModified = files[i].lastModified();
                long now = this.dayStart;
                if (lastModified > now && lastModified - 86400000 < now)
                    e.updateTime += fileSize;
                byteCount += fileSize;
                fis.close();
            } catch (Exception ex) {
            }
        }
        e.byteCount = byteCount;
    }

    /**
     * Empties a directory tree by deleting files directly and emptying subdirectories by recursion
     * before deleting them. The given directory itself is left in place, and a null or empty
     * directory returns at once.
     */
    private void deleteRecursive(File file) {
        if (file == null || file.list().length == 0)
            return;
        File[] files = file.listFiles();
        if (files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File subFile = files[i];
                if (subFile.isFile())
                    subFile.delete();
                else {
                    deleteRecursive(subFile);
                    if (subFile.exists())
                        subFile.delete();
                }
            }
        } else if (file.exists())
            file.delete();
    }

    /**
     * Removes the entry with the smallest lastAccess. A low-zoom request falls back to the high
     * table when the low table is empty, but a high-zoom request with an empty high table removes
     * nothing. Ties keep the first entry enumerated. Nothing happens while the cache is disabled.
     */
    private void evictOne(boolean isLowZoom) {
        if (!this.enabled)
            return;
        Hashtable<Long, CacheEntry> entries;
        CacheEntry lruEntry = null;
        if (isLowZoom && this.lowZoomEntries.size() > 0)
            entries = this.lowZoomEntries;
        else if (this.highZoomEntries.size() > 0)
            entries = this.highZoomEntries;
        else
            return;
        long minAccess = Long.MAX_VALUE;
        for (Enumeration<CacheEntry> en = entries.elements(); en.hasMoreElements();) {
            CacheEntry e = en.nextElement();
            if (minAccess > e.lastAccess) {
                minAccess = e.lastAccess;
                lruEntry = e;
            }
        }
        this.minBytes -= lruEntry.byteCount;
        entries.remove(lruEntry.tileKey);
        deleteTileFiles(lruEntry.tileKey);
    }

    /**
     * Writes a block as a header of cumulative end offsets, one int per tile, followed by the tile
     * bytes back to back. Tiles of 10, 20 and 5 bytes give the header 10, 30, 35. The buffer is
     * sized by estimateSize, so any overflow lands in the catch and returns false.
     */
    private boolean writeTile(long key, TileBlock block) {
        ByteBuffer headerBuf = null;
        FileOutputStream fos = null;
        long bucketId = this.toBlockKey(key);
        File parentDir = new File(cachePath + "/" + bucketId);
        if (!parentDir.exists())
            parentDir.mkdirs();
        File file = new File(parentDir, block.getKey() + "_bin");
        try {
            headerBuf = ByteBuffer.allocate(block.estimateSize());
            int tileSizeSum = 0;
            for (int i = 0; i < block.tileSizes.length; i++) {
                tileSizeSum += block.tiles[i].length;
                headerBuf.putInt(tileSizeSum);
            }
            for (int i = 0; i < block.tiles.length; i++)
                headerBuf.put(block.tiles[i]);
            fos = new FileOutputStream(file);
            fos.write(headerBuf.array());
            // A new bucket starts with this block's size and one row. An existing bucket gets its
            // times refreshed, its bytes grown and its row count raised. From handleData,
            // currentBlock is the same object as block.
            CacheEntry entry = this.getEntry(key);
            if (entry == null) {
                long now = System.currentTimeMillis();
                entry = new CacheEntry(bucketId, TileDataCache.extractZoom(key), block.estimateSize(), 1, now, now, now, scale, tileSize, cachePath);
                if (entry.zoom > 15)
                    this.highZoomEntries.put(entry.tileKey, entry);
                else
                    this.lowZoomEntries.put(entry.tileKey, entry);
            } else {
                entry.endTime = System.currentTimeMillis();
                entry.lastAccess = System.currentTimeMillis();
                entry.addBytes(this.currentBlock.estimateSize());
                entry.rowCount++;
            }
            // minBytes grows by the block size on both paths, keeping it equal to the sum of the
            // entries' bytes.
            this.minBytes += this.currentBlock.estimateSize();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (headerBuf != null)
                    headerBuf.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds both tables from the index: a 4-byte count followed by that many 48-byte records.
     * Returns false on a bad count or any I/O error.
     */
    private boolean loadIndex(File indexFile) {
        ByteBuffer headerBuf = null;
        RandomAccessFile raf = null;
        this.highZoomEntries.clear();
        this.lowZoomEntries.clear();
        int tileCount = 0;
        try {
            raf = new RandomAccessFile(indexFile, "r");
            if (raf.length() != 0) {
                tileCount = raf.readInt();
                // The count must fit in the remaining bytes. A 100-byte file allows at most
                // (100-4)/48 = 2 records.
                if (tileCount < 0 || tileCount > (raf.length() - 4) / 48)
                    return false;
                byte[] headerByteArray = new byte[48 * tileCount];
                raf.read(headerByteArray);
                headerBuf = ByteBuffer.wrap(headerByteArray);
                for (int i = 0; i < tileCount; i++) {
                    // Java evaluates arguments left to right, so the reads follow serializeEntry's
                    // field order: key, zoom, byteCount, rowCount, start, end and lastAccess.
                    CacheEntry entry = new CacheEntry(headerBuf.getLong(), headerBuf.getInt(), headerBuf.getLong(), headerBuf.getInt(), headerBuf.getLong(), headerBuf.getLong(), headerBuf.getLong(), scale, tileSize, cachePath);
                    int rowCount = entry.rowCount;
                    long tileKey = entry.tileKey;
                    File bucketDir = new File(cachePath + "/" + tileKey);
                    boolean isRowCountSame = false;
                    if (bucketDir.exists())
                        isRowCountSame = bucketDir.listFiles().length == rowCount;
                    // An entry is kept only if its directory exists. When the directory's file
                    // count differs from the stored rowCount, its size is measured again from
                    // disk.
                    if (isRowCountSame == true || new File(cachePath + "/" + entry.tileKey).exists()) {
                        if (isRowCountSame == false)
                            measureEntry(entry);
                        this.minBytes += entry.byteCount;
                        if (entry.zoom > 15)
                            this.highZoomEntries.put(entry.tileKey, entry);
                        else
                            this.lowZoomEntries.put(entry.tileKey, entry);
                    }
                }
            }
            // Picks up bucket directories that the index does not list.
            loadEntries(tileCount);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (raf != null)
                    raf.close();
                if (headerBuf != null)
                    headerBuf.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 8+4+8+4+8+8+8 = 48 bytes, in big-endian order by ByteBuffer's default. loadIndex reads them
     * back in this exact order.
     */
    private static byte[] serializeEntry(CacheEntry e) {
        ByteBuffer buf = ByteBuffer.allocate(48);
        buf.putLong(e.tileKey);
        buf.putInt(e.zoom);
        buf.putLong(e.byteCount);
        buf.putInt(e.rowCount);
        buf.putLong(e.startTime);
        buf.putLong(e.endTime);
        buf.putLong(e.lastAccess);
        return buf.array();
    }

    /**
     * Resets the byte total and both tables, then deletes all contents of cachePath, including the
     * meta and index files.
     */
    @Override
    public final void clearCache() {
        this.minBytes = 0;
        this.highZoomEntries.clear();
        this.lowZoomEntries.clear();
        deleteRecursive(new File(this.cachePath));
    }

    /**
     * Deletes a bucket directory's files and then the directory. A missing directory lists as null
     * and is left alone.
     */
    private void deleteTileFiles(long tileKey) {
        File f = new File(cachePath + "/" + tileKey);
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++)
                files[i].delete();
            f.delete();
        }
    }

    /**
     * Builds the block key from the split coordinates. With tileSize 4 and coordinates (16, 9, 13)
     * it is (16<<48)|(2<<24)|3. Returns a new, empty TileBlock when that file exists and null
     * otherwise.
     */
    @Override
    public final TileBlock loadBlock(long tileKey) {
        int[] coords = new int[3];
        TileCache.splitKey(tileKey, coords);
        long blockKey = ((long) coords[0] << 48) | ((long) (coords[1] / tileSize) << 24) | (coords[2] / tileSize);
        File blockFile = new File(cachePath + "/" + this.toBlockKey(tileKey), blockKey + "_bin");
        return blockFile.exists() == true ? new TileBlock(tileSize) : null;
    }

    /**
     * Data with a zero key or an already held tile is ignored. bytesToday counts every accepted
     * byte.
     */
    @Override
    public final void handleData(int bid, byte[] data) {
        if (data == null || data.length == 0)
            return;
        DataBuffer db = dataManager.wrap(data, 0);
        long tileKey = db.readLong(1);
        if (tileKey == 0L || hasTile(tileKey))
            return;
        this.bytesToday += data.length;
        // A tile outside the current block starts a new block holding only that tile, and any
        // partly filled block is dropped.
        if (this.currentBlock == null || !this.currentBlock.hasKey(this.toTileKey(tileKey))) {
            if (this.getEntry(tileKey) != null) {
                TileBlock block = new TileBlock(tileSize);
                block.putTile(data, tileKey);
                this.currentBlock = block;
            } else {
                // Caps the high table at 32 entries and both tables together at 256. The else-if
                // also runs for a high-zoom tile while the high table is below 32.
                if (TileDataCache.extractZoom(tileKey) > 15 && this.highZoomEntries.size() == 32)
                    this.evictOne(false);
                else if (this.lowZoomEntries.size() == (256 - this.highZoomEntries.size()))
                    this.evictOne(true);
                TileBlock block = new TileBlock(tileSize);
                block.putTile(data, tileKey);
                this.currentBlock = block;
            }
        } else {
            this.currentBlock.putTile(data, tileKey);
            // the block is complete once every tile slot holds data
            boolean isFull = true;
            for (int i = 0; i < this.currentBlock.tiles.length; i++) {
                if (this.currentBlock.tiles[i] == null || this.currentBlock.tiles[i].length == 0) {
                    isFull = false;
                    break;
                }
            }
            if (isFull == true) {
                TileBlock block = this.currentBlock;
                try {
                    // A full block also goes into the in-memory blockCache, and failures there are
                    // ignored.
                    blockCache.put(Long.valueOf(block.getKey()), block);
                } catch (Exception e) {
                }
                if (this.enabled == true) {
                    // Evicts when the total plus this block reaches maxBytes, or when the block is
                    // at least the free external space, counted as available blocks times block
                    // size. With allowFetch false that bound is 0, so any block of non-negative
                    // size causes one eviction from the table matching the tile's zoom.
                    if (this.minBytes + this.currentBlock.estimateSize() >= this.maxBytes
                            || this.currentBlock.estimateSize() >= (allowFetch == false ? 0 : (((long) new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBlocks()) * ((long) new StatFs(Environment.getExternalStorageDirectory().getPath()).getBlockSize()) / (long) 1)))
                        evictOne(TileDataCache.extractZoom(tileKey) <= 15);
                    writeTile(tileKey, this.currentBlock);
                }
                // Cleared so the next tile starts a fresh block.
                this.currentBlock = null;
            }
        }
    }

    /**
     * Deletes one block file. On success it lowers the entry's row count and takes off only the
     * amount by which the file exceeded tileSize*tileSize*4 bytes. With tileSize 4 and a 100-byte
     * file, 36 comes off the entry and off minBytes.
     */
    @Override
    public final void requestDownload(String bucketKey, String blockKey, long tileKey) {
        File blockFile = new File(bucketKey, blockKey + "_bin");
        try {
            long len = blockFile.length();
            if (blockFile.delete()) {
                CacheEntry e = this.getEntry(tileKey);
                if (e != null) {
                    e.rowCount--;
                    long delta = len - (tileSize * tileSize << 2);
                    if (delta > 0) {
                        e.addBytes(-delta);
                        this.minBytes -= delta;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true at once after a successful load. It returns false while fetching is off, since
     * free-space sizing needs external storage.
     */
    @Override
    public final synchronized boolean checkReady() {
        if (this.dirty)
            return true;
        if (!allowFetch)
            return false;
        File path = new File(this.cachePath);
        if (!path.exists())
            path.mkdirs();
        File metaFile = new File(cachePath, "mapdata_meta");
        File indexFile = new File(cachePath, "mapdata_index");
        if (metaFile.exists()) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(metaFile, "r");
                int w = raf.readInt();
                int h = raf.readInt();
                int ts = raf.readInt();
                // This local scale shadows the field and is compared against this.scale.
                int scale = raf.readInt();
                maxBytes = raf.readLong();
                bytesToday = raf.readLong();
                dayStart = raf.readLong();
                String server = raf.readUTF();
                String mapVersion = raf.readUTF();
                // The size and day counters have already been read in by this point. clearCache
                // also deletes both files, so the index check below fails and control reaches the
                // fresh setup.
                if (w != tileCountX || h != tileCountY || ts != tileSize || scale != this.scale || !server.equals(serverUrl) || !mapVersion.equals(this.mapVersion)) {
                    raf.close();
                    clearCache();
                }
            } catch (Exception e) {
                clearCache();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
            // dirty takes loadIndex's result, so a failed load leaves it false and the next call
            // tries again.
            if (indexFile.exists()) {
                dirty = loadIndex(indexFile);
                return dirty;
            }
            clearCache();
        } else {
            // Without a meta file, any leftover index or other files are wiped.
            boolean bb = indexFile.exists();
            if (bb || new File(cachePath).listFiles().length > 0) {
                clearCache();
            }
        }
        // For example, 8,000,000,000 bytes of external storage gives a limit of 200,000,000.
        maxBytes = (((!allowFetch ? 0 : (long) new StatFs(Environment.getExternalStorageDirectory().getPath()).getBlockCount() * (long) new StatFs(Environment.getExternalStorageDirectory().getPath()).getBlockSize())) * (long) 25) / 1000; // 2.5%
        bytesToday = 0L;
        dayStart = System.currentTimeMillis();
        dirty = true;
        return true;
    }

    /**
     * Reads only the header of cumulative end offsets into block.tileSizes, rejecting any negative
     * offset or one past the file length. The first offset equals the first tile's length, so the
     * next read takes exactly tile 0. If that tile holds more than 4 longs, long 4 becomes the
     * block's expiry.
     */
    @Override
    public final boolean saveBlock(String key, String blockKey, TileBlock block) {
        File blockFile = new File(key, blockKey + "_bin");
        if (blockFile.exists()) {
            FileInputStream fis = null;
            ByteBuffer headerBuf = null;
            try {
                fis = new FileInputStream(blockFile);
                byte[] headerByteArray = new byte[block.tileSizes.length << 2];
                fis.read(headerByteArray);
                headerBuf = ByteBuffer.wrap(headerByteArray);
                long fileLength = blockFile.length();
                for (int i = 0; i < block.tileSizes.length; i++) {
                    block.tileSizes[i] = headerBuf.getInt();
                    if (block.tileSizes[i] < 0 || block.tileSizes[i] > fileLength)
                        return false;
                }
                byte[] data = new byte[block.tileSizes[0]];
                fis.read(data);
                DataBuffer db = dataManager.wrap(data, 0);
                if (db.longCount() > 4)
                    block.expiry = db.readLong(4);
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                    if (headerBuf != null)
                        headerBuf.clear();
                } catch (Exception e) {
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * Maps the tile to its slot as (x mod tileSize)*tileSize + (y mod tileSize), where x is the
     * key's low 24 bits. With tileSize 4, x=9 and y=13 give slot 5. A missing slot is read from
     * the file and needs tileSizes already filled by saveBlock.
     */
    @Override
    public final byte[] extractBytes(long key, TileBlock block) {
        int tileY = TileDataCache.extractTileY(key), tileX = (int) (key & 0xffffff);
        int row = (tileX % tileSize) * tileSize + (tileY % tileSize);
        if (block.tiles[row] == null || block.tiles[row].length == 0) {
            File blockFile = new File(cachePath + "/" + this.toBlockKey(key), this.toTileKey(key) + "_bin");
            if (blockFile.exists()) {
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(blockFile, "r");
                    // The slot's length is its end offset minus the previous one, and it starts
                    // after the header plus the previous end offset. With 16 tiles and offsets 300
                    // and 420, it reads 120 bytes at 64+300 = 364. On an error the slot may stay
                    // unread.
                    block.tiles[row] = new byte[block.tileSizes[row] - (row > 0 ? block.tileSizes[row - 1] : 0)];
                    int offset = block.tileSizes.length << 2;
                    if (row > 0)
                        offset += block.tileSizes[row - 1];
                    raf.skipBytes(offset);
                    raf.read(block.tiles[row]);
                } catch (Exception ex) {
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        return block.tiles[row];
    }

    /**
     * Returns false when disabled. Otherwise it rewrites the meta file in the order checkReady
     * reads it, then truncates the index and writes the count, the low entries and the high
     * entries. Three entries make 4+3*48 = 148 bytes.
     */
    @Override
    public final boolean hasSpace() {
        if (!this.enabled)
            return false;
        File metaFile = new File(cachePath, "mapdata_meta");
        File indexFile = new File(cachePath, "mapdata_index");
        RandomAccessFile raf = null;
        ByteBuffer headerBuf = null;
        try {
            raf = new RandomAccessFile(metaFile, "rw");
            raf.writeInt(tileCountX);
            raf.writeInt(tileCountY);
            raf.writeInt(tileSize);
            raf.writeInt(scale);
            raf.writeLong(this.maxBytes);
            raf.writeLong(this.bytesToday);
            raf.writeLong(this.dayStart);
            raf.writeUTF(serverUrl);
            raf.writeUTF(mapVersion);
            raf.close();
            raf = new RandomAccessFile(indexFile, "rw");
            raf.setLength(0);
            headerBuf = ByteBuffer.allocate(((highZoomEntries.size() + lowZoomEntries.size()) * 48) + 4);
            headerBuf.putInt(highZoomEntries.size() + lowZoomEntries.size());
            for (Enumeration<CacheEntry> en = lowZoomEntries.elements(); en.hasMoreElements();) {
                headerBuf.put(serializeEntry(en.nextElement()));
            }
            for (Enumeration<CacheEntry> en = highZoomEntries.elements(); en.hasMoreElements();) {
                headerBuf.put(serializeEntry(en.nextElement()));
            }
            raf.write(headerBuf.array());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
            if (headerBuf != null)
                headerBuf.clear();
        }
    }

    /**
     * Uses tileKey as the lastAccess cutoff for evictStale on both tables. Returns true unless an
     * exception occurs.
     */
    @Override
    public final boolean isCached(final long tileKey) {
        boolean done = false;
        try {
            evictStale(tileKey, lowZoomEntries);
            evictStale(tileKey, highZoomEntries);
            done = true;
        } catch (Exception e) {
        }
        return done;
    }
}

package com.fenvovel.mapprefetch;

import com.fenvovel.cache.intcache.IntLruCache;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.sdk.impl.map.TileDataCache;

import java.util.Hashtable;

/**
 * Lookups try three tiers in turn: the per-tile byte cache built with 256, then the block store
 * keyed by toTileKey, then loadBlock from the subclass.
 */
public abstract class TileCache
{
    /**
     * Cache for the tile byte arrays.
     */
    private IntLruCache byteCache = new IntLruCache(256);

    /**
     * Splits a tile key into its parts.
     *
     * @param key Generic long that encodes in various bits the tile id.
     * @param dst Destination for the split keys.
     */
    public static void splitKey(long key, int [] dst)
    {
        // index 0 := zoom
        // index 1 := y
        // index 2 := x
        dst[0] = TileDataCache.extractZoom(key);
        dst[1] = TileDataCache.extractTileY(key) ;
        // x is taken straight from the low 24 bits; for example, low bits 0x000053 give x = 83.
        // toBlockKey and toTileKey rebuild keys as zoom<<48 | y<<24 | x.
        dst[2] = (int) ( key & 0xffffff) ;
    }
    /**
     * This is the tile block we currenly work against
     */
    protected TileBlock currentBlock;

    /**
     * LRU Cache for the tiles.
     */
    protected ObjectStore blockCache;

    /**
     * Minimum byte count.
     */
    protected long minBytes;

    /**
     * Maximum byte count.
     */
    protected long maxBytes;

    /**
     * Should we allow loading tile blocks.
     */
    protected boolean allowFetch = true;

    /**
     * Is this cache enabled.
     */
    protected boolean enabled = true;

    protected long bytesToday = 0;
    protected long dayStart = 0;

    /**
     * Number of tiles in the X direction per block.
     */
    protected int tileCountX;

    /**
     * Number of tiles in the Y direction per block.
     */
    protected int tileCountY;

    /**
     * Number of tiles for each side of a block. (e.g. 3 --> 3x3 blocks).
     */
    protected int tileSize;

    /**
     * Scale factor for the map.
     */
    protected int scale;

    /**
     * URL of the map server.
     */
    protected String serverUrl;

    /**
     * Version of the map data being requested.
     */
    protected String mapVersion;

    /**
     * Path of the cache.
     */
    protected String cachePath;

    /**
     * Dirty flag.
     */
    protected boolean dirty;

    /**
     * Cache of entries for low-zoom tiles.
     */
    protected Hashtable lowZoomEntries;

    /**
     * Cache of entries for hi-zoom tiles.
     */
    protected Hashtable highZoomEntries;

    /**
     * The default data manager.
     */
    protected DataFactory dataManager;

    /**
     * Constructs a TileCache with the specified parameters.
     *
     * @param tileCountX Width in tiles of a tile block.
     * @param tileCountY Height in tiles of a tile block.
     * @param tileSize Number of tiles to a side (e.g. 4 --> 4x4=16).
     * @param scale Scale factor.
     * @param serverUrl URL of the map server.
     * @param mapVersion Version of the map to request.
     * @param cachePath Overall path where the cache lives.
     * @param dataManager A data manager to use.
     * @param ignored Unused.
     */
    public
    TileCache(
        int tileCountX,
        int tileCountY,
        int tileSize,
        int scale,
        String serverUrl,
        String mapVersion,
        String cachePath,
        DataFactory dataManager,
        Object ignored)
    {
        this.tileCountX = tileCountX;
        this.tileCountY = tileCountY;
        this.tileSize = tileSize;
        this.scale = scale;
        this.serverUrl = serverUrl;
        this.mapVersion = mapVersion;
        this.cachePath = cachePath;
        this.dataManager = dataManager;

        highZoomEntries = new Hashtable();
        lowZoomEntries = new Hashtable();
        blockCache = dataManager.createStore(4, true);
    }

    /**
     * Load the tile block containing the given tile.
     *
     * @param key The key.
     * @return A tile block.
     */
    public abstract TileBlock loadBlock(long key);

    /**
     * Caches off the bytes for a tile. Only request type 201 is cached.
     *
     * @param httpReqType HTTP request type.
     * @param key Tile key.
     * @param bytes Bytes to cache.
     */
    public final void cacheBytes(int httpReqType, long key, byte[] bytes)
    {
        // Any other request type is dropped without effect; getTileBytes applies the same 201
        // filter.
        if (httpReqType == 201
            && byteCache != null)
        {
            byteCache.put(key, bytes);
        }
    }

    /**
     * Handle incoming tile data from the server.
     *
     * @param index Index used with the request.
     * @param data Byte array containing results.
     */
    public abstract void handleData(int index, byte[] data);

    /**
     * Save a tileblock to disk.
     *
     * @param path Path where the file will go.
     * @param tileFileName the file name
     * @param block The block to save.
     * @return True if it was a success; false otherwise.
     */
    public abstract boolean saveBlock(
                                String path,
                                String tileFileName,
                                TileBlock block);

    /**
     * Ask for the CacheEntry of the block containing the given tile.
     *
     * @param key Tilekey.
     * @return CacheEntry if present; otherwise null.
     */
    protected final CacheEntry getEntry(long key)
    {
        CacheEntry entry = null;
        int[] ar = new int[3];
        splitKey(key, ar);
        long tileKey = toBlockKey(key);
        // Both tables are keyed by the boxed toBlockKey value, not the tile key, so every tile of
        // a block shares one entry.
        if (ar[0] <= 15)
        {
             entry = (CacheEntry) lowZoomEntries.get(Long.valueOf(tileKey));
        }
        else
        {
            entry = (CacheEntry)highZoomEntries.get(Long.valueOf(tileKey));
        }
        return entry;
    }

    /**
     * Is this cache over its quota for the day.
     *
     * @return True if it is; false otherwise.
     */
    public final boolean isOverQuota()
    {
        // The window is a rolling 86400000 ms (24 h) and the quota is 10485760 bytes (10 MiB).
        // With dayStart at 0, the first call always opens a new window.
        if (System.currentTimeMillis() - dayStart < 86400000L)
        {
            if (bytesToday >= 10485760L)
                return true;
        }
        else
        {
            // The reset happens only when this is queried, so a new window starts at the first
            // query after the old one lapsed. This class itself only zeroes bytesToday.
            dayStart = System.currentTimeMillis();
            bytesToday = 0;
        }
        return false;
    }
    /**
     * Converts a tile key to a block key based on the tile block scale.
     *
     * @param tileKey Tilekey
     * @return Blockkey for the block containing the tile.
     */
    protected final long toBlockKey(long tileKey)
    {
        int[] ar = new int[3];
        splitKey(tileKey, ar);
        // The divisor is tileSize*scale; with 4 and 2, y=37 and x=83 give (zoom<<48)|(4<<24)|10.
        // Either factor being 0 throws ArithmeticException.
        long hibits = (long) ar[0] << 48;
        long lowbits = (long) (ar[1] / (tileSize * scale)) << 24;
        lowbits |= ar[2] / (tileSize * scale);
        return hibits | lowbits;
    }

    /**
     * Is the cache enabled?
     *
     * @return True if it is; false otherwise.
     */
    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * What is the data for the tile corresponding to the given key?
     *
     * @param tileKey The tilekey.
     * @param block   Block containing the tile.
     * @return The tile data.
     */
    public abstract byte[] extractBytes(long tileKey, TileBlock block);

    /**
     * Converts a tile key into the key of its block in the block cache.
     *
     * @param tileKey Tile key.
     * @return Key of the block containing the tile.
     */
    protected final long toTileKey(long tileKey)
    {
        // This divides by tileSize alone. With tileSize 4, y=37 and x=83 give (9<<24)|20, which is
        // the same layout TileBlock.putTile gives its blockKey when side equals tileSize.
        int[] ar = new int[3];
        splitKey(tileKey, ar);
        long hibits = (long) ar[0] << 48;
        long lowbits = (long) (ar[1] / tileSize) << 24;
        lowbits |= ar[2] / tileSize;
        return hibits | lowbits;
    }

    /**
     * Is the tile corresponding to the given key in the cache?
     *
     * @param tileKey The tilekey.
     * @return True if it is; false otherwise.
     */
    public final boolean hasTile(long tileKey)
    {
        long y = TileDataCache.extractTileY(tileKey);
        long x = tileKey & 0xFFFFFF;
        // This is the same slot formula as TileBlock.putTile: (83 mod 4)*4 + 37 mod 4 = 13. It
        // stays in range only if the block side equals tileSize.
        int idx = (int) ((x % tileSize) * tileSize) + (int)(y % tileSize);
        boolean needed = true;

        if (currentBlock != null
            && (toTileKey(tileKey) == currentBlock.getKey())
            && currentBlock.tiles[idx] != null)
        {
            needed = true;
        }
        else
        {
            // A miss here may call loadBlock. The loaded block is not put into blockCache.
            TileBlock block = (TileBlock)blockCache.get(
                Long.valueOf(toTileKey(tileKey)));
            if (block != null)
            {
                needed = extractBytes(tileKey, block) != null ? true : false;
            }
            else
            {
                // A loaded block counts as a hit even if this tile's slot is empty.
                needed = loadBlock(tileKey) != null ? true : false;
            }
        }
        return needed;
    }

    /**
     * Call to find out what resources we have left on the filesystem.
     *
     * @return True if it can hold more; false otherwise.
     */
    public abstract boolean hasSpace();


    /**
     * Sets the allowed features of the <code>TileCache</code>
     *
     * @param allowFetch Is this allowed to load tile blocks.
     * @param enable Is this enabled.
     */
    public final void setPolicy(boolean allowFetch, boolean enable)
    {
        this.allowFetch = allowFetch;
        this.enabled = enable;
    }

    /**
     * Checks to see if the cache is ready.
     *
     * @return true if it is; false otherwise.
     */
    public abstract boolean checkReady();

    /**
     * Drops every cached tile and block.
     */
    public abstract void clearCache();

    /**
     * Get the raw bytes for the tiles with the given keys.
     *
     * @param httpReqType HTTP request type.
     * @param keys List of tile keys.
     * @return Data buffer raw bytes.
     */
    public final byte[] getTilesBytes(int httpReqType,
            long[] keys)
    {
        byte[] data = null;
        // The result is null for other request types or for empty or null keys. Otherwise it is
        // the buffer's bytes, and tiles that are missing or empty add nothing.
        if (httpReqType == 201
                && (keys != null && keys.length != 0))
        {
            DataBuffer b = dataManager.getBuffer();
            for (int x = 0; x < keys.length; x++)
            {
                data = getTileBytes(httpReqType, keys[x]);
                if (data != null && data.length > 0)
                {
                    b.append(dataManager.wrap(data, 0));
                }
            }
            // data is overwritten here, so the last per-tile array is never returned.
            data = b.toByteArray();
        }
        return data;
    }

    /**
     * Get the raw bytes for the tile with the given key in the cache.
     *
     * @param httpReqType HTTP request type.
     * @param key Key of the tile to read from cache.
     * @return Raw bytes for the requested tile.
     */
    public final byte[] getTileBytes(int httpReqType, long key)
    {
        if (httpReqType != 201)
        {
            return null;
        }

        byte[] data = null;
        // Look in the byte array cache.
        if (byteCache != null)
        {
            data = (byte[])byteCache.get(key);
            // An empty array counts as a miss, and the lookup falls through to the block store.
            if (data != null && data.length > 0)
            {
                return data;
            }
            data = null;
        }
        TileBlock tempBlock = (TileBlock)blockCache.get(
            Long.valueOf(toTileKey(key)));
        CacheEntry entry = getEntry(key);

        if (tempBlock == null)
        {
            // The disk is read only when fetching is allowed and a CacheEntry exists; otherwise
            // data stays null and no download is requested.
            if (allowFetch && entry != null)
            {
                tempBlock = loadBlock(key);
            }
            if (tempBlock != null)
            {
                // The directory comes from the block key and the file name from the tile-block
                // key. The block is saved before its expiry is checked.
                String path = cachePath + '/' + toBlockKey(key);
                String tileName = "" + toTileKey(key);
                saveBlock(path, tileName, tempBlock);
                // This point is reached only after loadBlock, which ran only with a non-null
                // entry.
                entry.lastAccess = System.currentTimeMillis();

                // An expired block is saved but not cached, and this call returns null while a
                // download is requested.
                if (tempBlock.expiry >= System.currentTimeMillis())
                {
                    try
                    {
                        blockCache.put(
                            Long.valueOf(toTileKey(key)),
                            tempBlock);
                    }
                    catch (Exception e)
                    {
                        // nothing to do here for now.
                    }
                    data = extractBytes(key, tempBlock);
                }
                else
                {
                    requestDownload(path, tileName, key);
                }
            }
        }
        else
        {
            // A hit in the block store skips the expiry check. A block put while the disk cache is
            // off, or whose entry was evicted, has no entry to stamp.
            blockCache.add(Long.valueOf(toTileKey(key)));
            if (entry != null)
            {
                entry.lastAccess = System.currentTimeMillis();
            }
            data = extractBytes(key, tempBlock);
        }

        return data;
    }

    /**
     * Does the <code>TileCache</code> contain a tile for the given tile.
     *
     * @param tileKey Tile()s tilekey.
     * @return True if it is; false otherwise.
     */
    public abstract boolean isCached(long tileKey);

    /**
     * Request a download of the tile that is corresponding to the given
     * tile index.
     *
     * @param path Path to the file.
     * @param tileName Name of the file.
     * @param loc Tilekey for the tile.
     */
    public abstract void requestDownload(
        String path, String tileName, long loc);
}

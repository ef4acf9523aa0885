/*
 * Serves map tiles from an ObjectCache whose kind is chosen by cacheType: a page store, a paged
 * tile store, or a TileCache over an in-memory LRU with or without a storage path. ensureStore
 * builds the store lazily and rebuilds it when the tile count or store mode no longer match, so
 * setters take effect on the next tile access. A tile is returned only while its timestamp lies in
 * the future, and a stored DataTag comes back as a placeholder tile. encode and decode convert
 * FlaggedTask tiles to and from three longs followed by raw bytes.
 */
package com.fenvovel.sdk.impl.map;

import java.util.Vector;

import com.fenvovel.cache.intcache.IntLruCache;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.sdk.framework.data.DataCodec;
import com.fenvovel.sdk.framework.data.DataTag;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapModel;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.ObjectCache;
import com.fenvovel.sdk.impl.data.PageStore;
import com.fenvovel.sdk.impl.data.PagedTileStore;
import com.fenvovel.sdk.impl.data.TileCache;

/**
 * Tiled datasource using a LRU-cache and an optional persistent storage layer.
 */
public final class TileDataCache implements DataCodec, MapModel {
	private int tileSize = 128;
	private int storeMode = 0;
	private long lastUpdate = -1;
	/**
	 * Equals 1 << 15 = 32768; only the page store receives it.
	 */
	private int maxSize = (0x1 << 9) << 6;
	private DataFactory codec;
	private int cacheType;
	private String path;
	private BaseMapView engine;
	int depth = 4;
	private ObjectCache cache;
	private Object lock = new Object();
	private boolean persistent;
	protected boolean compressed = false;
	protected boolean syncEnabled = false;

	
	/**
	 * Instantiates a new tile data cache.
	 *
	 * @param engine the engine
	 * @param folderCount the folder count
	 * @param path the path
	 * @param persistent the persistent
	 */
	public TileDataCache(BaseMapView engine, int folderCount, String path,
			boolean persistent) {
		this.engine = engine;
		this.codec = engine.dataFactory;
		// A later setCacheType call takes effect only when ensureStore next rebuilds the store.
		this.cacheType = 3;
		this.path = path;
		this.persistent = persistent;
	}

	/**
	 * Ensure store.
	 *
	 * @param initialize the initialize
	 * @return the object cache
	 */
	private ObjectCache ensureStore(boolean initialize) {
		// With initialize false, the current store is returned as it is, null if none has been
		// built.
		if (!initialize) return cache;
		// A rebuild happens when there is no store, its size differs from tileSize, or its
		// capacity differs from storeMode. Types 3 and 4 rebuild only on a missing store or a size
		// change, and then force storeMode to 0 or 1.
		if (cache == null || cache.size() != tileSize
				|| cache.capacity() != storeMode) {
			switch (cacheType) {
			case 1:
				cache = new PageStore(codec, engine, this, tileSize,
						storeMode, maxSize, lastUpdate, compressed);
				break;
			case 2:
				cache = new PagedTileStore(codec, engine, this, tileSize,
						storeMode, depth, lastUpdate, compressed);
				break;
			case 3:
				if (cache == null || cache.size() != tileSize) {
					storeMode = 0;
					cache = new TileCache(engine, null, 
							new IntLruCache(tileSize), storeMode, persistent);
				}
				break;
			case 4:
				if (cache == null || cache.size() != tileSize) {
					storeMode = 1;
					cache = new TileCache(engine, path, 
							new IntLruCache(tileSize), storeMode, persistent);
				}
				break;
			}
			cache.setEnabled(syncEnabled);
		}
		return cache;
	}

	/**
	 * Extract zoom.
	 *
	 * @param key the key
	 * @return the int
	 */
	public static int extractZoom(long key) {
		// Returns bits 48 to 55 as stored; unlike TileMath.extractLevel it does not subtract 8, so
		// a level-5 key packed by packTileKey yields 13.
		return (int) ((key >> 48) & 255);
	}

	/**
	 * Extract tile y.
	 *
	 * @param key the key
	 * @return the int
	 */
	public static int extractTileY(long key) {
		// Bits 24 to 47 of the key, masked to an unsigned 24-bit value.
		return (int) (key >> 24) & 0xFFFFFF;
	}

	/* (non-Javadoc)
	 * @see com.fenvovel.sdk.framework.map.MapModel#getTile(long)
	 */
	@Override
	public final MapTile getTile(long key) {
		ensureStore(true);
		Object data = cache.get(key);
		if (data == null) return null;
		// A DataTag entry yields a new FlaggedTask that carries only the key.
		if (data instanceof DataTag) {
			FlaggedTask tile = new FlaggedTask();
			tile.key = key;
			return tile;
		}
		MapTile tile = (MapTile) data;
		// The timestamp acts as an expiry time: the tile is returned only while the current time
		// is before it.
		return tile != null && System.currentTimeMillis() < tile.getTimestamp()
				? tile
				: null;
	}

	@Override
	public final Object decode(byte[] data) {
		if (data == null) return null;
		DataBuffer buffer = codec.wrap(data, 0);
		FlaggedTask tile = new FlaggedTask();
		// Field order must match encode: expiry, key, then a third long that is read and dropped,
		// then the remaining bytes.
		tile.expiry = buffer.readLong(0);
		tile.key = buffer.readLong(1);
		buffer.readLong(2);
		tile.data = buffer.getBinary();
		return tile;
	}

	@Override
	public final void clear() {
		// Only disables the store; its entries stay in place.
		if (cache != null) cache.setEnabled(false);
	}

	@Override
	public final void setTileSize(int size) {
		// A changed size makes the next ensureStore(true) build a fresh store, so the old entries
		// are no longer reachable through this object.
		this.tileSize = size;
	}

	@Override
	public final void setRenderer(CanvasPainter renderer) {
		synchronized (lock) {
			if (cache != null) {
				Vector objs = cache.values();
				if (objs != null) {
					for (int i = 0; i < objs.size(); i++) {
						objs.elementAt(i);
					}
				}
			}
		}
		if (cache != null) cache.clear();
	}

	@Override
	public final void putTile(MapTile tile) {
		try {
			// Any Throwable from building the store or storing the tile is swallowed, so a failed
			// put leaves no trace.
			ensureStore(true).put(tile.getId(), tile);

		} catch (Throwable t) {
		}
	}

	@Override
	public final byte[] encode(Object obj) {
		if (obj == null) return null;
		DataBuffer buffer = codec.getBuffer();
		FlaggedTask tile = (FlaggedTask) obj;
		buffer.writeLong(tile.expiry);
        buffer.writeLong(tile.key);
		buffer.writeLong(tile.getFlags());
		buffer.writeBytes(tile.data);
		return buffer.toByteArray();
	}

	@Override
	public final void reset() {
		ObjectCache cache = ensureStore(false);
		if (cache != null) cache.flush();
	}

	@Override
	public final void setDepth(int depth) {
		// Sets storeMode, not the depth field; for cache types 1 and 2 a changed mode rebuilds the
		// store on the next access.
		this.storeMode = depth;
	}

	@Override
	public final boolean hasTile(long key) {
		Object data = ensureStore(true).get(key);
		// A DataTag entry counts as present, as getTile returns a placeholder tile for it.
		if (data instanceof DataTag) return true;
		MapTile tile = (MapTile) data;
		// Requires ten seconds of remaining life: a tile expiring 5 s from now counts as absent
		// here, while getTile still returns it.
		return tile != null
				&& System.currentTimeMillis() + 10 * 1000 < tile.getTimestamp();
	}

	@Override
	public final int getTileCount() {
		// Reports the configured tile count, not the number of stored tiles; TileLoader uses it as
		// the limit for its pending queue.
		return tileSize;
	}

	protected final void setMaxSize(int size) {
		maxSize = size;
	}

	protected final void setLastUpdate(long timestamp) {
		lastUpdate = timestamp;
	}

	@Override
	public final ObjectCache getCache() {
		// Builds nothing, so the result stays null until getTile, putTile or hasTile has run.
		return ensureStore(false);
	}

	protected final void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}
}

package com.fenvovel.sdk.impl.map;

import java.util.Vector;

import com.fenvovel.sdk.framework.map.data.MapDataSource;

/**
 * Collects pending tile keys and builds tile requests for the data source.
 */
public final class TileLoader extends TileProvider {
	private Vector pending;
	
	/**
	 * Instantiates a new tile loader.
	 *
	 * @param engine the engine
	 * @param dataSource the data source
	 * @param targetSource the target source
	 * @param debug the debug
	 */
	public TileLoader(BaseMapView engine, MapDataSource dataSource,
			MapDataSource targetSource, boolean debug) {
		super(engine, dataSource, targetSource, true);
	}

	/**
	 * Active level.
	 *
	 * @return the vector
	 */
	private Vector currentLevel() {
		if (pending == null) pending = new Vector();
		return pending;
	}

	/**
	 * Clears the pending tiles.
	 */
	@Override
	public final void flush() {
		currentLevel().removeAllElements();
	}

	/**
	 * Adds the tiles covering the given keys to the pending tiles.
	 *
	 * @param keys the keys
	 * @param localLevel the local level
	 */
	public final synchronized void enqueue(long[] keys, int localLevel) {
		if (keys == null) return;
		int newMapSizeShift = TileMath.shiftToSize(this.renderer.getTileSizeExponent());		
        int mapCode = dataSource.getViewport().getLimit();
        int baseMapSize;
        // Codes 1260 and 1261 use a 128-pixel base size. Every other code, listed or not, uses 64.
        if (mapCode == 1260
        	|| mapCode == 1261) {
        	baseMapSize = 128; 
        } else if (mapCode == 1250
        	|| mapCode == 1251
        	|| mapCode == 2
        	|| mapCode == 1243
        	|| mapCode == 1245) {     
        	baseMapSize = 64;
        } else {
        	baseMapSize = 64;            
        }                     
        
		// Nothing is queued when the tile shift already matches the base size; for example, base
		// 64 gives shift 6.
		if (this.renderer.getTileSizeExponent() != TileMath.sizeToShift(baseMapSize)) {
			for (int i=0; i<keys.length; i++) {
				// newMapSizeShift holds a size here. 128 over base 64 gives n = 2, so four
				// sub-keys are queued per key.
				long[] subKeys = TileMath.getCoveringKeys(keys[i],
						newMapSizeShift, baseMapSize);
				for (int j=0; j<subKeys.length; j++) {
					try {
						// truncate overflows
						if (currentLevel().size() > dataSource.getTileListener()
								.getTileCount()) currentLevel().
								removeElementAt(0);
						currentLevel().addElement(new PendingTile(this, subKeys[j],
								localLevel));
					} catch (Exception ex) {}
				}
			}	
		}	
	}

	/**
	 * Request a set of unfulfilled tiles from the data source.
	 *
	 * @param timeout the timeout
	 * @return the byte[]
	 */
	@Override
	public final byte[] readBlock(int timeout) {
		int capacity = dataSource.getViewport().getCount();
		Vector requested = new Vector(50);
		for (int i = 0; i < currentLevel().size(); i++) {
			PendingTile pt = (PendingTile) currentLevel().elementAt(i);			
			// flush cached or repeatedly requested tiles
			if (dataSource.getTileListener().hasTile(pt.tileKey) 
					|| pt.attempts > 1) {
				currentLevel().removeElement(pt);
				i--;
			} else	if (requested.size() < capacity)
				requested.addElement(pt);
		}
		// Returns null when nothing is left to request.
		if (requested.isEmpty()) return null;
		long[] keys = new long[requested.size()];
		int length = 0;
		for (int i = 0; i < keys.length; i++) {
			PendingTile pt = (PendingTile) requested.elementAt(i);
			// attempts rises each time a tile joins a request, so a tile is requested at most
			// twice before it is dropped.
			pt.attempts++;
			keys[i] = pt.tileKey;
			// The request carries the zoom of the last tile in the batch.
			length = pt.zoom;
		}
		return dataSource.getViewport().encodeTile(keys, renderer.getData(), length
				);
	}
}

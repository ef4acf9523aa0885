package com.fenvovel.sdk.impl.map;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.sdk.framework.comm.CommIndexProvider;
import com.fenvovel.sdk.framework.map.MapModel;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.data.MapDataSource;

/**
 * loads received tile data into the tile cache and tells the renderer to
 * refresh.
 * 
 */
public class TileOffsetProvider implements CommIndexProvider {

	/*
	 * renderer
	 */
	public BaseMapView renderer;

	/*
	 * base cache
	 */
	public MapDataSource dataSource;

	public TileOffsetProvider(BaseMapView renderer, MapDataSource dataSource) {
		this.renderer = renderer;
		this.dataSource = dataSource;
	}

	@Override
	public long[] getOffsets(DataBuffer buf, boolean dimensional) {

		MapModel cache = dataSource.getTileListener();
		// loadTile may return null; the renderer is reset either way.
		MapTile tile = dataSource.getViewport().loadTile(buf);
		// a real tile is loaded
		if (tile != null) {
			cache.putTile(tile);
		}
		// tell the renderer to update
		renderer.reset();
		// null when no tile was loaded, else a one-element array with its id.
		return tile != null ? new long[] { tile.getId() } : null;
	}
}

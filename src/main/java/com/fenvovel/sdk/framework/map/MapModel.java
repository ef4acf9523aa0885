/*
 * Tile store keyed by long id, with clearing, counting and settings for tile size, depth, renderer
 * and object cache.
 */
package com.fenvovel.sdk.framework.map;

public interface MapModel {
	void putTile(MapTile tile);
	void clear();
	void reset();
	MapTile getTile(long id);
	ObjectCache getCache();
	boolean hasTile(long id);	
	void setTileSize(int size);	
	void setDepth(int len);	
	void setRenderer(CanvasPainter renderer) ;	
	int getTileCount();
}

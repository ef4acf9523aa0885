/*
 * Collects map items for a tile request from the map view's tile cache, and writes item arrays
 * into tiles.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.map60.MapTileCache;
import com.fenvovel.map60.MapViewBase;

import java.util.Vector;

public class TileLoader {
    public Holder tileProvider;

    public HandlePool dataSource;

    public MapViewBase renderer;

    public TileLoader(HandlePool dataSource2, Holder tileHolder, MapViewBase mapView) {
        this.dataSource = dataSource2;
        this.tileProvider = tileHolder;
        this.renderer = mapView;
    }

    public void applyItems(TileData target, MapItem[] nextItems) {
        target.setItems(nextItems);

    }

    /**
     * Walks the request's tile keys in order and asks the cache for each one, passing the
     * request's length as the second argument (for a TileSet, its zoom). Missing tiles and null
     * item arrays are skipped. Items are appended in tile order with duplicates kept, and the
     * result is an empty array, never null, when nothing is found.
     */
    public MapItem[] loadItems(LongIndex request) {
        Vector collected = new Vector();
        int tileCount = request.getCount();
        int radius = request.getLength();

        MapTileCache cache = this.renderer.getTileCache();
        for (int i = 0; i < tileCount; i++) {
            TileData tile = cache.getTileWithNeighbors(request.getLongAt(i), radius, false);

            if (tile != null) {
                MapItem[] nextTiles = tile.getItems();

                if (nextTiles != null) {
                    for (int j = 0; j < nextTiles.length; j++) {
                        collected.addElement(nextTiles[j]);
                    }
                }
            }
        }

        MapItem[] items = new MapItem[collected.size()];
        collected.copyInto(items);

        return items;
    }
}

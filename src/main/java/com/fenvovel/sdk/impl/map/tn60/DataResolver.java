/*
 * Turns a reply payload into map tiles. Each child of the payload, or the payload itself when it
 * has no children, is handed to the viewport's tile loader. Tiles whose timestamp is still in the
 * future are put into the map cache and collected, and their ids are returned. For stale data,
 * tiles with flag 201 are also written as raw bytes to the renderer's tile store, and the renderer
 * is invalidated once if any tile arrived.
 */
package com.fenvovel.sdk.impl.map.tn60;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.sdk.framework.comm.CommIndexProvider;
import com.fenvovel.sdk.framework.map.MapModel;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.data.MapDataSource;
import com.fenvovel.sdk.impl.map.BaseMapView;
import com.fenvovel.sdk.impl.map.TileReplyHandler;

import java.util.Vector;

public final class DataResolver
   extends TileReplyHandler implements CommIndexProvider
{

   public DataResolver(BaseMapView renderer, MapDataSource source)
   {
      super(renderer, source);
   }

   @Override
   public final long[] getOffsets(DataBuffer payload, boolean isStaleData)
   {
      boolean tileArrived = false;
      Vector tiles = new Vector();
      // With no children the loop still runs once at i = 0 so the payload itself is parsed; the
      // break at the bottom of the loop stops it after that pass.
      for (int i = 0, length = payload.getChildCount(); i < length || (i == 0 && length <= 0); ++i) {
         if (length > 0 && payload.getChild(i) == null) {
            continue;
         }

         MapModel mapCache = this.dataSource.getTileListener();
         final MapTile tile;
         if (length > 0) {
            tile = this.dataSource.getViewport().loadTile(payload.getChild(i));
         }
         else {
            tile = this.dataSource.getViewport().loadTile(payload);
         }
         
         // A tile is kept if it is not dirty or if it still carries data.
         if (tile != null && (!tile.isDirty() || tile.getData() != null)) {
            long now = System.currentTimeMillis();
            // The timestamp acts as an expiry time: a tile whose time has already passed is
            // dropped without being cached or counted.
            if (now < tile.getTimestamp()) {
               mapCache.putTile(tile);
               tiles.addElement(tile);
               // The stored bytes come from the same child, or from the whole payload when it has
               // no children, that the tile was loaded from.
               if (isStaleData && tile.getFlags() == 201
                        && this.renderer.getTileStore() != null) {
                  if(length > 0) {
                     this.renderer.getTileStore().putTile(tile.getFlags(),
                        tile.getId(), payload.getChild(i).toByteArray());
                  } else {
                     this.renderer.getTileStore().putTile(tile.getFlags(),
                        tile.getId(), payload.toByteArray());
                  }
               }
               tileArrived = true;
            }
         }

         // if payload has no map tile array
         if (length <= 0) {
            break;
         }
      }

      if (tileArrived) {
         this.renderer.invalidate();
      }

      // Returns null, not an empty array, when no tile was accepted.
      long[] keys = null;
      if (tiles.size() > 0) {
         keys = new long[tiles.size()];
         for (int i = 0; i < tiles.size(); i++) {
            keys[i] = ((MapTile) tiles.elementAt(i)).getId();
         }
      }
      return keys;

   }
}

/*
 * DataRecord built from a key, size and byte array that answers TileData with empty results:
 * setItems discards its argument, getItems and getStyles return null, getKind returns category and
 * getPixelSize a fixed 25.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.features.FeatureVisual;

public final class StubFeatureCollection extends DataRecord implements TileData {
   /**
    * Assigned only here, so getKind always returns -1.
    */
   private byte category = -1;


   public StubFeatureCollection(long key, int size, byte[] data) {
      super(key, size, data);
   }
   @Override
   public final void setItems(MapItem[] items) {
   }
   @Override
   public final MapItem[] getItems() {
      return (MapItem[])null;
   }
   @Override
   public final FeatureVisual[] getStyles() {
      return (FeatureVisual[])null;
   }
   @Override
   public final byte getKind() {
      return this.category;
   }
   @Override
   public final int getPixelSize() {
      return 25;
   }
}

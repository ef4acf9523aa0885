package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.framework.image.BitmapImage;
import java.util.Vector;

/**
 * Holds a tile image of a map view.
 *
 */
public final class TileImageHolder {
  
  int tileY;
  int tileX;
      
  BitmapImage image;
  private final BaseMapView owner;
  
  public TileImageHolder(BaseMapView owner) {
    this.owner = owner;
  }
  
  public final void release() {
    if (image != null && !image.isRecycled()) {
      // With a poster set, recycling is handed to the UI thread; without one the image is recycled
      // on the calling thread.
      if (owner.getUiPoster() != null) {
        // Recycle the image on the UI thread
        Vector objects = new Vector();
        objects.addElement(image);
        owner.getUiPoster().post(new ImageRecycler(objects));
      } else {
        // Recycle the image right away
        image.recycle();
      }
    }
    // Cleared in every case, so a second release call does nothing.
    image = null;
  }
  
}

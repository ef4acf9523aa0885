package com.fenvovel.map.decoration;

import com.fenvovel.sdk.framework.map.MapCallback;
import com.fenvovel.sdk.impl.map.TileMapView;

/** A listener to fade a view. */
public final class AlphaFadeListener implements MapCallback {

  /** The bubble selected. */
  private BubbleDecoration decoration;

  /** The direction of the adjustment. */
  private boolean fadeOut;

  /** The current alpha setting. */
  private int alpha;

  /**
   * Construct an AlphaFadeListener for a bubble decoration.
   * 
   * @param mapView the map view we'll use this fader over.
   * @param decoration the decoration we'll be working with.
   * @param fadeOut whether we're fading out or fading in.
   */
  public AlphaFadeListener(TileMapView mapView, BubbleDecoration decoration, boolean fadeOut) {
    this.decoration = decoration;
    this.fadeOut = fadeOut;
    this.alpha = 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.fenvovel.sdk.framework.map.MapCallback#onProgress(int, int, long, long)
   */
  @Override
  public final void onProgress(int first, int total, long eased, long linear) {
    // total must be non-zero. With total 10, step 0 gives 25 and step 9 gives 255, so the last
    // step is fully opaque.
    alpha = (first + 1) * 255 / total;
    if (fadeOut) {
      alpha = 255 - alpha;
    }
    // Moves the 0-255 value into the alpha byte: 255 becomes 0xff000000, which matches the
    // bubble's default color.
    alpha = alpha << 24;
    decoration.setColor(alpha);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fenvovel.sdk.framework.map.MapCallback#onReady()
   */
  @Override
  public final void onReady() {

  }

  /** {@inheritDoc} */
  @Override
  public final int getState() {
    return 4;
  }
}

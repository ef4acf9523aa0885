package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import java.util.Vector;

/**
 * A layer implementation that handles rendering only when the map zoom level is
 * in an appropriate range. This implementation extends ImageLayer, using all of
 * the rendering code from it, but only renders if the map's zoom is in range.
 * 
 */
public final class ZoomLimitedLayer extends ImageLayer {

  /**
   * Inclusive limit: the layer draws and shows while the engine height is at most 14.
   */
  private static int MAX_ZOOM = 14;

  /**
   * Creates a new instance.
   * 
   * @param mapEngine
   *          the map engine instance.
   */
  public ZoomLimitedLayer(MapEngine mapEngine) {
    super(mapEngine);
  }

  /**
   * Draws the layer only while the zoom is in range.
   */
  @Override
  public final void drawOverlay(CanvasPainter canvasHandler, Viewport viewPort,
      Vector decorations) {

    if (mapEngine.getHeight() <= MAX_ZOOM) {
      super.drawOverlay(canvasHandler, viewPort, decorations);
    }
  }

  /**
   * The layer only becomes visible while the zoom is in range.
   */
  @Override
  public final void setEnabled(boolean isVisible) {
    // The zoom is checked at the moment of the call only; isReady checks it again.
    visible = isVisible && mapEngine.getHeight() <= MAX_ZOOM;
  }
  
  @Override
  public final boolean isReady() {
    // Rechecked because the zoom can change after setVisible was called.
    return visible && mapEngine.getHeight() <= MAX_ZOOM; 
  }

  /**
   * Returns green above 200, orange above 120 and red otherwise.
   */
  @Override
  protected final int colorForZoom(int zoom) {
    // Thresholds are strict: 201 is green, 200 and 121 are orange, 120 is red.
    return zoom > 200 ? 0xFF00FF00 : zoom > 120 ? 0xFFFF9900 : 0xFFFF0000;
  }

}

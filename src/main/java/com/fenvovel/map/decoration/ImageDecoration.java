package com.fenvovel.map.decoration;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;

/**
 * An image of a fixed size, always displayed on the map at a defined location.
 **/
public final class ImageDecoration extends AbstractDecoration {

  /** The image to display. */
  private Display2 image = null;

  /** The anchor for the image. */
  private int anchor;

  /**
   * Construct a new image to be displayed permanently on the map.
   * 
   * @param engine the application engine
   * @param image the image to display
   * @param globalMapX the global (roaming) map x of the image anchor point
   * @param globalMapY the global (roaming) map y of the image anchor point
   * @param anchor the anchor flags describing which point of the image is
   *        placed at the {@code globalMapX} and the {@code globalMapY}.
   */
  protected ImageDecoration(MapEngine engine, Display2 image, int globalMapX, int globalMapY, int anchor) {
    super(engine);
    this.image = image;
    this.anchor = anchor;
    // The image is visible from construction, with no separate show call.
    visible = true;
    setPosition(globalMapX, globalMapY);
  }

  /** Draw the image. */
  @Override
  public final void draw(CanvasPainter canvas, Viewport viewport) {
    // The offset is recomputed from the viewport on every draw, so the image follows pans and
    // zooms without a setOffset call.
    offsetX = viewport.toMapX(tileRow);
    offsetY = viewport.toMapY(tileColumn);
    canvas.drawImage(image, offsetX, offsetY, anchor);
  }

  /** This decoration is never touched. */
  @Override
  public final boolean touches(int x, int y) {
    return false;
  }

  @Override
  public final int getLength() {
    // A constant length of 1 for every image decoration.
    return 1;
  }
}

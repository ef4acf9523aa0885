package com.fenvovel.map.decoration;

import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;

/**
 ** {@link AnchoredImageDecoration} draws an image at its screen offset. The
 ** normal, pressed and alternate images are loaded from the component registry.
 ** 
 **/
public abstract class AnchoredImageDecoration extends AbstractDecoration {

  /** The normal image of this anchored image. */
  protected Display2 normalImage;

  /** The pressed image of this anchored image. */
  protected Display2 pressedImage;

  /*
   * The following fields define the reach-area of this decoration.
   */

  /** The width in pixels of this image (if displayed). */
  protected int imageWidth;

  /** The height in pixels of this image (if displayed). */
  protected int imageHeight;

  /** Left edge of the touchable area. */
  protected int left;

  /** Top edge of the touchable area. */
  protected int top;

  /** Right edge of the touchable area. */
  protected int right;

  /** Bottom edge of the touchable area. */
  protected int bottom;

  /*
   * The image index field allows the decoration to locate its normal
   * representation (index), its pressed representation (index + 1) and its
   * alternate representation (index + 2) in the component registry.
   */

  /** Index of image in component registry. */
  protected int imageIndex;

  /**
   * Whether the normal or pressed image is shown; when false the alternate image
   * is shown.
   */
  boolean available = true;

  /** The alternate image, loaded from the image index plus two. */
  private Display2 altImage;

  /** Anchor method of this anchored image. */
  private int alignment;

  /** Extra touchable pixels in the x dimension. */
  private int marginX;

  /** Extra touchable pixels in the y dimension. */
  private int marginY;

  /** The value returned by {@link #getLength()}. */
  private int zOrder;

  /**
   * Create a new anchored image. The image will pull it's graphics from the
   * component registry using the passed-in image index parameter.
   * 
   * @param zOrder the length of this anchored image.
   * @param imageIndex the index of the image we hope to show.
   * @param alignment the alignment point of the image we hope to show.
   * @param engine the map engine.
   * @param marginX extra touchable pixels in the x dimension.
   * @param marginY extra touchable pixels in the y dimension.
   */
  public AnchoredImageDecoration(int zOrder, int imageIndex, int alignment, MapEngine engine, int marginX, int marginY) {
    // Images are not fetched here; getCurrentImage loads them on first draw, so imageWidth and
    // imageHeight stay zero until then.
    super(engine);
    this.imageIndex = imageIndex;
    this.alignment = alignment;
    this.marginX = marginX;
    this.marginY = marginY;
    this.zOrder = zOrder;
  }

  /**
   * Draw this anchored image with respect to the given viewport.
   * 
   * @param canvas the canvas we should draw ourselves on.
   * @param viewport the viewport we are currently drawing on.
   */
  @Override
  public void draw(CanvasPainter canvas, Viewport viewport) {
    // Fetching the current image also loads any missing images and refreshes imageWidth and
    // imageHeight from the pressed image.
    Display2 currentImage = getCurrentImage();

    if (currentImage != null) {
      // An image without a canvas is skipped rather than drawn.
      if (currentImage.getCanvas() != null) {
        canvas.drawImage(currentImage, getOffsetX(), getOffsetY(), alignment);
      }
    }
  }

  /**
   * Choose between the normal/pressed images and the alternate image.
   * 
   * @param available true to show the normal or pressed image.
   */
  public final void setVisible(boolean available) {
    this.available = available;
    // The alternate image is fetched the first time it is requested and then reused on later
    // calls.
    if (!available && altImage == null) {
      int index = imageIndex + 2;
      altImage = ComponentRegistry.getInstance().getComponent(index);
    }
  }

  /**
   * Return whether or not the given point touches (is in the reach area) of this
   * anchored image.
   * 
   * @param x the x coordinate to test.
   * @param y the y coordinate to test.
   */
  @Override
  public boolean touches(int x, int y) {
    // Before the images load, the reach edges have not been computed from a real size, so no point
    // counts as a touch.
    if (pressedImage == null) {
      return false;
    } else if (isSelected()) {
      return contains(left, top, right, bottom, x, y);
    } else {
      return contains(left, top, right, bottom, x, y);
    }

  }

  /** {@inheritDoc} */
  @Override
  public final void setOffset(int x, int y) {
    // Bit 1 centres the image horizontally and bit 8 puts the anchor at its right edge; bit 2
    // centres it vertically and 0x20 puts the anchor at its bottom. Otherwise the anchor is at the
    // left and top. For a 40x20 image with alignment 1|0x20, offset (100, 200) and margins of 5,
    // the edges are 75, 175, 125 and 205. The edges use the size from the last image load, so they
    // are zero-sized if called before the first draw.
    super.setOffset(x, y);

    /* Compute the left edge of the reach area. */
    int xInset = (alignment & 1) != 0
        ? imageWidth / 2 : (alignment & 8) != 0 ? imageWidth : 0;
    left = getOffsetX() - xInset - marginX;

    /* Compute the top edge of the reach area. */
    int yInset = (alignment & 2) != 0
        ? imageHeight / 2 : (alignment & 0x20) != 0 ? imageHeight : 0;
    top = getOffsetY() - yInset - marginY;

    /* Compute the right edge of the reach area. */
    xInset = (alignment & 1) != 0
        ? imageWidth / 2 : (alignment & 8) != 0 ? 0 : imageWidth;
    right = getOffsetX() + xInset + marginX;

    /* Compute the bottom edge of the reach area. */
    yInset = (alignment & 2) != 0
        ? imageHeight / 2 : (alignment & 0x20) != 0 ? 0 : imageHeight;
    bottom = getOffsetY() + yInset + marginY;
  }

  /**
   * Return the image to be displayed. Used by the draw method.
   * 
   * @return the decoration's current image
   */
  protected Display2 getCurrentImage() {
    loadImages();
    // The pressed image replaces the normal one only while available is true; otherwise the
    // alternate image is used.
    return available ? isPressed() ? pressedImage : normalImage : altImage;
  }

  /**
   * Load the specified images from the component registry.
   */
  protected void loadImages() {
    /*
     * Load the pressed image at the specified image index. We always assume that
     * the pressed icon can be found at one higher index from the normal icon.
     */
    if (pressedImage == null) {
      // The pressed image sits one index above the normal image in the registry.
      int index = imageIndex + 1;
      pressedImage = ComponentRegistry.getInstance().getComponent(index);
    }

    /*
     * Load the normal image at the specified image index.
     */
    if (normalImage == null) {
      int index = imageIndex;
      normalImage = ComponentRegistry.getInstance().getComponent(index);
    }

    // The pressed image must exist. Its size is used for both the normal and pressed images.
    this.imageHeight = pressedImage.getHeight();
    this.imageWidth = pressedImage.getWidth();
  }

  /**
   * Get the image's width.
   * 
   * @return an int value.
   */
  public int getImageWidth() {
    return imageWidth;
  }

  /**
   * Get the image's height.
   * 
   * @return an int value.
   */
  public int getImageHeight() {
    return imageHeight;
  }

  /**
   * @return whether or not we're currently pressed.
   */
  public boolean isPressed() {
    return isSelected();
  }

  /** {@inheritDoc} */
  @Override
  public final int getLength() {
    // Returns the z-order given at construction.
    return zOrder;
  }
}

package com.fenvovel.map.decoration;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Painter;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.AbstractDecoration;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.ActionCodes;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.MapUiAdapter;
import com.fenvovel.ui.uilite.UiFactory;

/**
 ** A base class for our various speech bubbles: it draws a body, and when
 ** selected a bubble with an arrow below it.
 ** 
 **/
public abstract class BubbleDecoration extends AbstractDecoration {

  /** The minimum width of the bubble. */
  protected int minWidth;

  /** The minimum height of the bubble. */
  protected int minHeight;

  /** The bounding box of the bubble; we draw manila frame accordingly. */
  protected Rect2 bounds;

  /* These fields are local to the Bubble decoration. */

  /** The opacity color of this bubble. */
  protected int color = 0xff000000;

  /** A painter to render a bubble for us. */
  protected Painter painter;

  /**
   * Create a new bubble.
   * 
   * @param engine an instance to a map engine.
   */
  public BubbleDecoration(MapEngine engine) {
    super(engine);
    this.enabled = true;
    this.visible = true;
    // The screen must be a UiFactory; any other screen type makes this cast throw.
    painter = ((UiFactory) AppContext.getInstance().getScreen()).getScreenInfo();
    painter.setColors(ActionCodes.codes);
  }

  /**
   * Draw a bubble using the canvas specified.
   * 
   * @param canvas the canvas to draw the bubble on.
   */
  protected void drawBubble(CanvasPainter canvas) {
    // Nothing is drawn until a subclass has set bounds, usually in setOffset.
    if (bounds != null) {

      painter.paint(new MapUiAdapter(canvas), bounds.left, bounds.top, bounds.right, bounds.bottom);
      Display2 arrow = ComponentRegistry.getInstance().getComponent(KeyCodes.arrowIcon);
      // The arrow is centred on the bubble's horizontal midpoint, 3 px above its bottom edge, so
      // it overlaps the frame.
      canvas.drawImage(arrow, bounds.left + (bounds.width() / 2), bounds.bottom - 3, 17);
      drawExtras(canvas);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void draw(CanvasPainter canvas, Viewport viewport) {
    int c = canvas.getColor();
    // Keeps the canvas RGB and ORs color over it. Only the top byte of color should be set,
    // because any low bits would mix into the drawn color.
    canvas.setColor(this.color | (canvas.getColor() & 0x00ffffff));
    // The body is always drawn. The bubble is drawn only when selected, and after the body so it
    // appears on top.
    if (this.isSelected()) {
      drawBody(canvas);
      drawBubble(canvas);
    } else {
      drawBody(canvas);
    }

    // Restores the caller's color so the alpha does not leak into later decorations.
    canvas.setColor(c);
  }

  public boolean hitTest(int x, int y) {
    return false;
  }

  /**
   * Whether the point falls on the bubble, once a subclass has set its bounds.
   */
  public boolean isOnBubble(int x, int y) {
    return bounds != null && contains(bounds.left, bounds.top, bounds.right, bounds.bottom, x, y);
  }

  /**
   * Set the alpha color applied to the canvas while drawing.
   * 
   * @param color the color to assign to the body of the bubble
   */
  public final void setColor(int color) {
    this.color = color;
  }

  /**
   * Allow subclasses to draw anything they like in the vicinity of the bubble.
   * 
   * @param canvas the canvas to draw on.
   */
  protected void drawExtras(CanvasPainter canvas) {
  }

  @Override
  public boolean touches(int x, int y) {
    return false;
  }

  /**
   * A subclass should draw a representation of itself with this method.
   * 
   * @param canvas the canvas to draw on.
   */
  protected void drawBody(CanvasPainter canvas) {
  }

  public boolean onPress(int x, int y) {
    return false;
  }

  public boolean onRelease(int x, int y) {
    return false;
  }
}

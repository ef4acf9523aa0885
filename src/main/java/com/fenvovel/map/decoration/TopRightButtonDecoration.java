package com.fenvovel.map.decoration;

import com.fenvovel.framework.uilite.android.ScreenHelper;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;

/**
 ** A button drawn at the top right corner of the screen.
 ** 
 **/
public final class TopRightButtonDecoration extends ToggleDecoration
implements PositionedDecoration {

  /** Not used. */
  private int pressState;

  /** Whether the button is drawn. */
  private boolean shown = true;

  /**
   * Create a new top right button decoration.
   * 
   * @param xCoord not used.
   * @param imageIndex the index of the button image in the component registry.
   * @param length not used.
   * @param engine an instance to a map engine.
   * @param runtime not used.
   * @param direction not used.
   */
  public TopRightButtonDecoration(int xCoord, int imageIndex, int length, MapEngine engine, int runtime, int direction) {
    // The xCoord, length, runtime and direction arguments are ignored; fixed values are passed
    // instead.
    super(5, imageIndex, 20, engine, 0, 0);
    pressState = 0;
  }

  /** {@inheritDoc} */
  @Override
  public final void draw(CanvasPainter canvas, Viewport viewport) {
    // A disabled button is not drawn and its offset is not updated.
    if (shown) {
      // The current image is fetched first, so the reach area uses its real size. On a 320 px
      // screen a 40 px image is placed at x = 270, 10 px from the top.
      setOffset(ScreenHelper.getInstance().getScreenWidth()
          - getCurrentImage().getWidth() - 10, 10);
      super.draw(canvas, viewport);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void setOrigin(int row, int column) {
    /* activate if hit */
    if (touches(row, column)) {
      // Activates only when the point touches the button.
      this.activate();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final int getWidth() {
    return 10;
  }

  /** {@inheritDoc} */
  @Override
  public final void setSize(int row, int column) {
    // Deactivates when the point misses the button.
    deactivateIfMissed(row, column);
  }

  /** {@inheritDoc} */
  @Override
  public final int getHeight() {
    return 2;
  }

  /** {@inheritDoc} */
  @Override
  public final void setMargin(int row, int column) {
    // Always deactivates, wherever the point is.
    deactivate();
  }
}

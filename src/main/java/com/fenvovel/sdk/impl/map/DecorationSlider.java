package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.framework.map.MapCallback;
import com.fenvovel.sdk.framework.map.MapDisplay;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.sdk.framework.map.decoration.MarkerDecoration;
import com.fenvovel.sdk.framework.map.decoration.PositionedDecoration;

/**
 * Slides the positioned decorations of a decoration layer and enables or
 * disables the layer when the animation starts or ends.
 */
public final class DecorationSlider implements MapCallback {
  
  /**
   * The layer whose positioned decorations are moved; it is also enabled or disabled at the ends
   * of the animation.
   */
  private MapDisplay overlay;
  private boolean mirrored;
  private TileMapView mapView;
  private int mode = 11;
  
  /**
   * Creates a new slider for the given decoration layer. The slider always
   * runs mirrored.
   */
  public DecorationSlider(TileMapView mapView, MapDisplay decorationLayer, boolean mirrored) {
    // The given mirrored flag is not passed on; the slider is always built with true and mode 11.
    this(mapView, decorationLayer, true, 11);
  }
  
  /*
   * Moves each positioned decoration according to the animation progress,
   * then enables or disables the layer at the start or end of the animation.
   */
  @Override
  public final void onProgress(int frame, int total, long position, long duration) {
    // Clamps the elapsed time so the progress ratio position / duration never goes above 1 and
    // decorations never overshoot their end points.
    if (position > duration) {
      position = duration;
    }
    
    int topDepth = overlay.getRotation();
    for (int i = 0; i < overlay.getCount(); i++) {
      Decoration deco = overlay.getDecorationAt(i);
      if (deco instanceof PositionedDecoration) {
        PositionedDecoration element = (PositionedDecoration)deco;
        
        // Height 1 is handled by mode; height 2 and height 1 outside modes 10 and 11 fall through
        // to the side slide below; any other height is left where it is.
        switch (element.getHeight()) {
          case 1:
            if (mode == 11) {
              // Centered horizontally; y moves by topDepth over the animation. With height 480 and
              // topDepth 100 at half way, mirrored gives 430 and unmirrored gives 430 too,
              // starting from 380 and 480 respectively.
              element.setOrigin(mapView.getViewWidth() / 2, mirrored ? (int)(mapView.getViewHeight() - topDepth + topDepth * position / duration) : (int)(mapView.getViewHeight() - topDepth * position / duration));
              continue;
            }
            if (mode == 10) {
              if (overlay.getDecorationAt(i) instanceof MarkerDecoration) {
                MarkerDecoration m = (MarkerDecoration)overlay.getDecorationAt(i);
                // Alpha falls linearly from 255 to 0; it drops below 10 once more than 245/255 of
                // the duration has passed, and the marker is then moved just below the view.
                int alpha = 255 - (int)(255L * position / duration);
                if (alpha < 10) {
                  m.setPosition(mapView.getViewWidth() / 2, mapView.getViewHeight() + element.getWidth());
                }
              }
              continue;
            }
            break;
          case 2:
            break;
          default:
            continue;
        }
        // Six pixels from the right edge; y slides between 0 and the element width. With width 40
        // at half way, y is 20 in both directions.
        element.setOrigin(mapView.getViewWidth() - 6, mirrored ? (int)(element.getWidth() - element.getWidth() * position / duration) : (int)(element.getWidth() * position / duration));
      }
    }
    
    // Disable the layer at the end of a mirrored animation, enable it on the first frame otherwise
    if (mirrored) {
      // Position was clamped above, so this matches the final frame, where position equals
      // duration.
      if (position >= duration) {
        overlay.setEnabled(false);
      }
    } else {
      if (frame == 0) {
        overlay.setEnabled(true);
      }
    }
  }
  
  @Override
  public final void onReady() {}
  
  @Override
  public final int getState() {
    // The state bits are tested by AnimationQueueThread.cancelByMask; mode 11 reports 1, any other
    // mode reports 4.
    return (mode == 11) ? 1 : 4;
  }
  
  /*
   * Constructs the slider. The last argument is not used; the mode is
   * always 11.
   */
  private DecorationSlider(TileMapView mapView, MapDisplay decorationLayer, boolean mirrored, int target) {
    this.mapView = mapView;
    this.overlay = decorationLayer;
    this.mirrored = mirrored;
    this.mode = 11;
  }
  
}

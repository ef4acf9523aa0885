/*
 * Map component that draws a vector of overlays with a painter and viewport.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.sdk.api.map.MapComponent;
import java.util.Vector;

public interface MapOverlay extends MapComponent {
    void drawOverlay(CanvasPainter painter, Viewport viewport, Vector overlays);
}

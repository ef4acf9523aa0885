/*
 * Contract for one map layer: it is painted through a CanvasPainter and a Viewport, can be
 * enabled, refreshed and released, exposes its data source, and returns the Decoration found at a
 * given x, y.
 */
package com.fenvovel.sdk.api.map;

import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.data.MapDataSource;
import com.fenvovel.sdk.framework.map.decoration.Decoration;

public interface MapComponent {
    void setViewport(CanvasPainter painter);
    void setView(CanvasPainter painter, Viewport viewport, boolean status);
    void setEnabled(boolean override);
    boolean isReady();
    void refresh();
    void release();
    MapDataSource getMapData();
    Decoration findDecoration(int x, int y);

    /** Visibility is the enabled state that setEnabled sets and isReady reports. */
    default boolean isVisible() {
        return isReady();
    }
}

/*
 * Fixes a MapGrid's perspective flag at construction and its height at 0, forwarding point,
 * segment and handle projection and the view size to the grid.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.MapGrid;

public final class MapViewWrapper {
    private boolean cacheFlag;
    MapGrid mapView;

    public MapViewWrapper(MapGrid mapView, boolean cacheFlag) {
        this.mapView = mapView;
        this.cacheFlag = cacheFlag;
    }

    public final int getLevel() {
        return this.mapView.getMinValue();
    }

    public final int projectPoints(int[] point) {
        return this.mapView.findValue(point, 0, this.cacheFlag);
    }

    public final int projectPointsScaled(int[] points, int count, int scale) {
        return this.mapView.findSegment(points, 0, scale, count, this.cacheFlag);
    }

    public final void mapPoint(short handle) {
        this.mapView.computeIndexFlag(handle, 0, this.cacheFlag);
    }

    /**
     * Only the first count handles are mapped, so count must not exceed handles.length; the depths
     * the grid returns are dropped.
     */
    public final void mapPoints(short[] handles, int count) {
        for (int i = 0; i < count; ++i) {
            this.mapPoint(handles[i]);
        }

    }

    public final int getViewWidth() {
        return this.mapView.getWidth();
    }

    public final int getViewHeight() {
        return this.mapView.getHeight();
    }
}

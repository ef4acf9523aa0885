package com.fenvovel.sdk.api.map;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapCallback;
import com.fenvovel.sdk.framework.map.MapDisplay;
import com.fenvovel.sdk.framework.map.MapHandler;
import com.fenvovel.sdk.framework.map.MapLayer;
import com.fenvovel.sdk.framework.map.MapLifecycle;
import com.fenvovel.sdk.framework.map.MapOverlay;
import com.fenvovel.sdk.framework.map.MapOverlayListener;
import com.fenvovel.sdk.framework.map.Renderable;
import com.fenvovel.sdk.framework.map.UiPoster;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.Decoration;

/**
 * Map view control: centre, zoom, bounds, rotation and animation, plus an ordered set of attached
 * components.
 */
public interface MapEngine {
    boolean isTracking();
    boolean isFollowing();
    boolean isRotating();
    void setZoom(int offset);
    void setCenter(int x, int y);
    void queueTile(int tileX, int tileY, int level);
    /**
     * Pointer events: the first and second pointer's coordinates (-1 where there is none), the
     * event time, and on release whether the gesture may fling.
     */
    void onPointerMove(int x, int y, int x2, int y2);
    void onPointerDown(int x, int y, int x2, int y2, long time);
    void onPointerUp(int x, int y, int x2, int y2, long time, boolean flag);
    void setCenterAndListen(int x, int y, int zoom, MapLifecycle mapLifecycle);
    void setProperty(int key, Object data);
    void setFlag(int flag, boolean val);
    void attachComponent(MapComponent layer);
    /**
     * The order value is the same position key used by getComponent and removeLayer.
     */
    void attachComponentAt(MapComponent layer, int order);
    void animateTo(MapCallback desc, int duration, long screenCapture, boolean snapshot);
    void setCamera(CanvasPainter shareState);
    void setOverlay(MapHandler handler);
    void setStyle(UiPoster poster);
    void setEnabledState(boolean enabled);
    boolean isActive();
    int getZoom();
    int getZoomLevel();
    void setTileSizeExponent(int tileSizeExponent);
    void setPivot(int x, int y);
    void setAnchor(int x, int y, int z);
    void setLocked(boolean locked);
    /**
     * Whether the map acts on user input (the value given to setLocked).
     */
    boolean isEnabled();
    /**
     * Suspends (false) or resumes (true) the painting of the layers.
     */
    void setRenderingEnabled(boolean enabled);
    /**
     * Returns whether the component was attached and has now been removed.
     */
    boolean detachComponent(MapComponent layer);
    int getRotation();
    MapComponent getComponent(int order);
    void setVisible(boolean visible);
    /**
     * Returns a coordinate pair for the given point as an int array.
     */
    int[] getPointAt(int x, int y);
    int getHeight();
    Decoration findDecorationAt(int x, int y);
    void removeLayer(int order);
    int getWidth();
    void setSize(int width, int height);
    int getCenterX();
    int getCenterY();
    int getTilt();
    MapLayer getOptions();
    MapOverlay getSettings();
    MapOverlayListener getStyle();
    void reset();
    int getTileSizeExponent();
    Renderable getMapListener();
    void pause();
    void resumeMap();
    void start();
    void stop();
    int getState();
    MapDisplay getConfig();
    void recycle();
    boolean isReady();
    void invalidate();
    DataFactory getData();
    Viewport getRenderer();
    void close();

    // The names the route summary uses for the members above.

    /** The deepest zoom level (getCenterX holds the maximum depth). */
    default int getMaxZoom() {
        return getCenterX();
    }

    /** The viewport of the last paint: its width and height are the view's. */
    default Viewport getViewSize() {
        return getRenderer();
    }

    /**
     * Removes the shown decorations (route lines, stop and location markers, buttons) from the top
     * decoration layer; hidden ones stay, as RouteMapController.refresh clears them.
     */
    default void clearMarkers() {
        MapDisplay top = getConfig();
        for (int i = top.getCount() - 1; i >= 0; i--) {
            if (top.getDecorationAt(i).isActive()) {
                top.removeDecorationAt(i);
            }
        }
    }

    /** Drops the highlighted (selected) decoration of the top layer, as a tap on empty map does. */
    default void clearHighlights() {
        getConfig().setDecoration(null);
    }

    /** The traffic map's name for clearMarkers. */
    default void resetRoute() {
        clearMarkers();
    }

    /** The traffic map's name for clearHighlights. */
    default void resetOverlays() {
        clearHighlights();
    }
}

/*
 * Base for a cancelable map task that fills a MapState with route-related features: markers at map
 * coordinates, road features with converted positions, and traffic camera and speed trap
 * incidents. The constructor takes the map state, loader, zoom levels and data from the view.
 * Subclasses answer isAvailable, which decides whether the renderer's frame index is recorded.
 * Road feature positions pass through MapScaleUtil and then through the grid, using one temporary
 * pool slot. isIdle polls the viewport until it moves or the task is stopped.
 */
package com.fenvovel.map60;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.RoadFeature;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Vector;

public abstract class RouteLayerBase extends CancelableMapTask {
    protected long offset;
    RouteLabelPlacer helper;

    public RouteLayerBase(MapModel model, MapViewBase view, int size) {
        super(view);
        this.mapContext = (MapState) model;
        this.mapView = view.getMapLoader();
        this.mapProvider = view.getZoomLevels();
        this.offset = (long) size;
        this.dataManager = view.getMapData();
        this.dataEngine = view.dataSet;
        // When not available, frameId starts from the renderer's frame index, with -1 mapped to 0.
        if (!this.isAvailable()) {
            int current = this.renderer.getFrameIndex();
            this.frameId = current == -1 ? 0 : current;
        }
        this.helper = new RouteLabelPlacer(model, view);
    }

    protected final MapSymbol createMarker(int type, int x, int y) {
        return this.createMarkerAt(type, x, y, 0, 0);
    }

    /**
     * Returns null for the point (0, 0). Otherwise x is converted by levelIndexOf and y by
     * toMapUnits, and the marker is loaded. A marker whose zoom is Integer.MAX_VALUE is not added
     * to the map state and gets applyTypeParams instead.
     */
    protected final MapSymbol createMarkerAt(int type, int x, int y, int angle, int scale) {
        MapSymbol marker;
        if (x == 0 && y == 0) {
            marker = null;
        } else {
            int sy = MapScaleUtil.toMapUnits(y);
            marker = MapSymbol.create(type, MapScaleUtil.levelIndexOf(x), sy, scale, this.dataManager);
            marker.setOrder(0);
            marker.load(this.mapView, this.mapContext.isEnabledState());
            if (marker.getZoom() != Integer.MAX_VALUE) {
                this.mapContext.addFeature(marker);
            } else {
                marker.applyTypeParams();
            }
        }
        return marker;
    }

    /**
     * Adds each road feature of category 0, 2, 3, 4 or 5 to model, skipping the rest. Its geometry
     * is converted through MapScaleUtil and then the grid's computeIndexFlag, and the result is
     * read back from one temporary pool slot of kind 26, released at the end.
     */
    protected final void updateFeatureLabels(MapModel model) {
        Vector features = model.getLayers();
        if (features != null) {
            HandlePool source = this.renderer.getMapData();
            short temp = source.allocate((byte) 26);
            MapGrid mapGrid = this.renderer.getMapLoader();
            int count = 0;
            for (int i = 0; i < features.size(); ++i) {
                RoadFeature feature = (RoadFeature) features.elementAt(i);
                byte category = feature.getCategory();
                if (category != 0 && category != 4 && category != 3 && category != 2 && category != 5) continue;
                int y = feature.getGeometry()[1];
                int x = feature.getGeometry()[0];
                int[] indices = feature.getIndices();
                // The feature's own indices array is overwritten and reused; a 2-int array is made
                // only when it has none.
                if (indices == null) {
                    indices = new int[2];
                }
                indices[1] = MapScaleUtil.toMapUnits(y);
                indices[0] = MapScaleUtil.levelIndexOf(x);
                source.setSlot(indices[0], indices[1], temp);
                mapGrid.computeIndexFlag(temp, 0, this.mapContext.isEnabledState());
                indices[0] = source.getSlot(temp, (byte) 0);
                indices[1] = source.getSlot(temp, (byte) 1);
                feature.setPoints(indices);
                model.addFeature(feature);
                // Only categories 0 and 4 are counted; the total is stored with setOffsetX.
                if (category != 0 && category != 4) continue;
                ++count;
            }
            model.setOffsetX(count);
            source.release(temp, (byte) 26);
        }
    }

    protected final void updateRouteBounds(Vector path) {
        // Runs only when MapConfig.antialias is set and the path has edges. It packs the offset
        // from the first point of the first edge to the last point of the last edge, at index
        // getSegmentLength() - 1.
        if (MapConfig.antialias && path.size() != 0) {
            RouteEdge first = (RouteEdge) path.elementAt(0);
            int x1x = first.getX(0);
            int x1y = first.getY(0);
            RouteEdge last = (RouteEdge) path.elementAt(path.size() - 1);
            FenvoVel.OrientationChangeCallback.packLongs(last.getX(last.getSegmentLength() - 1) - x1x, last.getY(last.getSegmentLength() - 1) - x1y);
        }
    }

    protected final Feature getFeatureAt(int index) {
        return (Feature) this.mapContext.provider.getItem(index);
    }

    public abstract boolean isAvailable();

    protected final void addTrafficCameras() {
        if (this.renderer != null && this.renderer.getEvents() != null) {
            Vector incidents = this.renderer.getEvents().getIncidents();
            if (incidents != null && incidents.size() != 0) {
                // An incident of index 7 needs the TRAFFIC_CAMERA route flag equal to 1 and
                // traffic value 100 equal to 0. An incident of index 8 needs the
                // TRAFFIC_SPEED_TRAP flag equal to 1 and value 101 equal to 0. Either one must
                // also pass matches before it is added.
                int trafficCameraEnabled = ServerProxyRegistry.getInstance().getRoute().getFlag("TRAFFIC_CAMERA");
                int trafficCameraValue = ServerProxyRegistry.getInstance().getTraffic().getValue(100);
                int speedTrapEnabled = ServerProxyRegistry.getInstance().getRoute().getFlag("TRAFFIC_SPEED_TRAP");
                int speedTrapValue = ServerProxyRegistry.getInstance().getTraffic().getValue(101);
                boolean showCameras = trafficCameraValue == 0 && trafficCameraEnabled == 1;
                boolean showSpeedTraps = speedTrapValue == 0 && speedTrapEnabled == 1;
                for (int i = 0; i < incidents.size(); ++i) {
                    TrafficIncident feature = (TrafficIncident) incidents.elementAt(i);
                    if ((feature.getIndex() == 7 && showCameras || feature.getIndex() == 8 && showSpeedTraps)
                            && feature.matches(this.dataManager, this.mapProvider, this.mapView, this.mapContext.isEnabledState())) {
                        this.mapContext.addFeature(feature);
                    }
                }
            }
        }
    }

    protected final MapDrawHelper getDrawHelper() {
        return this.renderer.getRouteLayer();
    }

    public final boolean isActive() {
        return this.mapContext.isEnabledState();
    }

    protected final Graphics getUiContainer() {
        // Null when the renderer has no display.
        Display2 d = this.renderer.getDisplay();
        return d == null ? null : d.getGraphics();
    }

    protected final boolean isIdle() {
        // Returns true at once without a view or viewport, and true once the viewport has a
        // nonzero scroll offset or zoom. It returns false when the task is stopped first; the
        // viewport is checked before each stop test, polling with waitFor(10).
        MapView view = this.renderer.getView();
        if (view == null) {
            return true;
        }
        Viewport view2 = view.getViewport();
        if (view2 != null) {
            // Waits until the viewport moves or the task is stopped.
            do {
                if (view2.getScrollOffset() != 0 || view2.getZoom() != 0) {
                    return true;
                }
                this.waitFor(10);
            } while (!super.isStopped());
            return false;
        }
        return true;
    }
}

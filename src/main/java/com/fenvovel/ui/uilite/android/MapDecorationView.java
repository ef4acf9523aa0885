/*
 * Wraps an inner MapView layer and turns vectors of MapItem points into PoiCalloutDecoration
 * objects, then sets the layer's zoom and centre so the points fit. setMarkers sends null or
 * single-point vectors to setRoutePoints and all others to drawRoute. Both methods store the list
 * they build in decorations, which revalidate empties. updateView and recenter start and stop the
 * layer's requests, and the attached flag makes repeated calls of either one do nothing. Most of
 * the remaining interface methods pass straight through to the layer.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.map.decoration.GpsLocationDecoration;
import com.fenvovel.map.decoration.PoiCalloutDecoration;
import com.fenvovel.map.decoration.ScrollingTextDecoration;
import com.fenvovel.map60.ConnectionInfo;
import com.fenvovel.map60.PayloadInfo;
import com.fenvovel.module.browser.localservice.map.MapItem;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.Renderable;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.android.inner.MapView;

import java.util.Vector;

/**
 * Android overlay that renders decorations on top of the map.
 */
public final class MapDecorationView extends AndroidComponent implements Renderable, MapViewScreen {

    /**
     * Created in the constructor with this view as owner and given the same id.
     */
    private MapView layer;
    /**
     * Decorations from the most recent setRoutePoints or drawRoute call; null until one of them
     * runs.
     */
    private Vector decorations;
    /**
     * True between updateView and recenter, while the layer's requests are running.
     */
    private boolean attached;

    public MapDecorationView(int id, Context context, int tileSizeExponent, Toolkit screen) {
        super(id, context, screen);
        setX(Integer.MAX_VALUE);
        layer = new MapView(context, this, tileSizeExponent, screen);
        layer.setId(id);
    }

    /**
     * Returns two lines, either of which may be null. The first is userAgent or else serverHost;
     * the second is serverPath, replaced by authToken when it would repeat the first line. Without
     * either first-line value, the lines fall back to serverPath and authToken, and if serverPath
     * is also empty, the first line becomes authToken's text before its first comma: "A,B" gives
     * "A".
     */
    private static String[] buildLabelLines(ConnectionInfo info) {
        String[] lines = new String[2];
        if (info.userAgent != null && info.userAgent.length() != 0) {
            lines[0] = info.userAgent;
        } else if (info.serverHost != null && info.serverHost.length() != 0) {
            lines[0] = info.serverHost;
        }
        if (lines[0] != null && lines[0].length() != 0) {
            lines[1] = info.serverPath;
            // Avoids showing the same text on both lines when an authToken is there to use
            // instead.
            if (info.authToken != null && lines[0].equals(lines[1])) {
                lines[1] = info.authToken;
            }
        } else {
            lines[0] = info.serverPath;
            lines[1] = info.authToken;
            // without a first line, use the part of the second line before the first comma
            if ((lines[0] == null || lines[0].length() == 0) && lines[1] != null && lines[1].indexOf(',') != -1) {
                lines[0] = lines[1].substring(0, lines[1].indexOf(','));
            }
        }
        return lines;
    }

    /* Creation */
    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        // No layout params are supplied for this component.
        return null;
    }

    /* Operations */
    @Override
    public final void showPrevious() {
        layer.selectPrevious(3);
    }

    @Override
    public final boolean isMapReady() {
        return layer.hasNext();
    }

    @Override
    public final boolean isMapVisible() {
        return layer.hasPrevious();
    }

    @Override
    public final void setItem(Stop stop) {
        MapView _layer = layer;
    }

    @Override
    public final void setListener(Container container) {
        super.setListener(container);
    }

    @Override
    public final void setTitleVisible(String text, boolean visible) {
        layer.showInfo(text, visible);
    }

    @Override
    public final void setRoutePoints(Vector points) {
        // Uses only the element at index 0. A null vector leaves decorations empty and zoom
        // unchanged; an empty non-null vector makes elementAt(0) throw.
        int selIdx = 0;
        Vector decorations = new Vector();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        if (points != null) {
            MapItem item = (MapItem) points.elementAt(selIdx);
            // Name and description stay empty for request types other than the two handled here.
            String name = "";
            String desc = "";
            if ((item).getRequest() instanceof ConnectionInfo) {
                String[] lines = buildLabelLines((ConnectionInfo) (item).getRequest());
                name = lines[0];
                desc = lines[1];
            } else if ((item).getRequest() instanceof PayloadInfo) {
                name = ((PayloadInfo) (item).getRequest()).name;
                desc = (item).getText();
            }
            PoiCalloutDecoration sponsor = new PoiCalloutDecoration(layer.getMapController(), name, desc, "", -1, false, null, 0, 0, false);
            sponsor.setPosition((item).getLat(), (item).getLon());
            minX = Math.min(minX, sponsor.getTileColumn());
            minY = Math.min(minY, sponsor.getTileRow());
            maxX = Math.max(maxX, sponsor.getTileColumn());
            maxY = Math.max(maxY, sponsor.getTileRow());
            sponsor.setSelected(true);
            decorations.addElement(sponsor);
        }
        this.decorations = decorations;
        layer.setDecorations(decorations);
        layer.hideCrosshair();
        // The bounds are set only when a decoration was built, so zoom and centre change only
        // then.
        if (minX != Integer.MAX_VALUE) {
            int level = 3;
            int height = maxY - minY;
            int width = maxX - minX;
            // Zoom starts at 3 and rises until the tile spread, shifted by the level, fits 640
            // wide and 480 high: a height spread of 5000 gives 625 at level 3 and 312 at level 4,
            // so level 4 is used if the width also fits.
            while (height >> level > 480 || width >> level > 640) {
                level++;
            }
            layer.getMapController().setZoom(level);
            // With a single point both spreads are zero, so the centre is derived from that
            // point's own tile column and row.
            layer.getMapController().setCenter(TileMath.latitudeToMercator(width / 2 + minX), TileMath.pixelToDegrees(height / 2 + minY));
        }
    }

    @Override
    public final void drawRoute(Vector points, int selIdx, int minLabelIdx, int redrawZPos, int arrowSize) {
        // MIN_VALUE marks that no point has added to the spread yet, which skips the zoom fit
        // below.
        int maxDeltaY = Integer.MIN_VALUE;
        int maxDeltaX = Integer.MIN_VALUE;
        int x = 0;
        int y = 0;
        Vector decorations = new Vector();
        if (points != null && points.size() > 0) {
            int first;
            // An out-of-range selIdx falls back to the first point.
            if (selIdx >= 0 && selIdx < points.size()) {
                first = selIdx;
            } else {
                first = 0;
            }
            MapItem item = (MapItem) points.elementAt(first);
            Connection request = (item).getRequest();
            String idx = String.valueOf(first);
            boolean isAdsPoi = (item).isAdsPoi() || item == MapItem.EMPTY;
            if (isAdsPoi) {
                idx = null;
            }
            // This decoration only supplies the reference position and tile for the centre and
            // spread; the loop replaces it, and it is never added to decorations.
            PoiCalloutDecoration sponsor = null;
            if (request instanceof PayloadInfo) {
                PayloadInfo info = (PayloadInfo) request;
                sponsor = new PoiCalloutDecoration(layer.getMapController(), info.name, "", info.label, info.count, isAdsPoi, idx, first, 0, true);
            } else if (request instanceof ConnectionInfo) {
                String[] lines = buildLabelLines((ConnectionInfo) request);
                sponsor = new PoiCalloutDecoration(layer.getMapController(), lines[0], lines[1], "", -1, false, null, 0, 0, false);
            } else {
                sponsor = new PoiCalloutDecoration(layer.getMapController(), "", "", "", -1, false, null, 0, 0, false);
            }
            sponsor.setPosition((item).getLat(), (item).getLon());
            x = sponsor.getX();
            y = sponsor.getY();
            sponsor.setSelected(true);
            int sponsorY = sponsor.getTileRow();
            int sponsorX = sponsor.getTileColumn();
            int offset = 0;
            for (int i = 0; i < points.size(); i++) {
                item = (MapItem) points.elementAt(i);
                request = (item).getRequest();
                // Ads and EMPTY points get no number and shift later numbers down: with
                // minLabelIdx 1 and points normal, ads, normal, the labels are "1", null and "2".
                idx = String.valueOf(i + minLabelIdx - offset);
                isAdsPoi = (item).isAdsPoi() || item == MapItem.EMPTY;
                if (isAdsPoi) {
                    offset++;
                    idx = null;
                }
                // Points without a request produce no decoration.
                if (request != null) {
                    sponsor = null;
                    if (request instanceof PayloadInfo) {
                        PayloadInfo info = (PayloadInfo) request;
                        points.size();
                        sponsor = new PoiCalloutDecoration(layer.getMapController(), info.name, "", info.label, info.count, isAdsPoi, idx, i + redrawZPos, 0, true);
                    } else if (request instanceof ConnectionInfo) {
                        String[] lines = buildLabelLines((ConnectionInfo) request);
                        sponsor = new PoiCalloutDecoration(layer.getMapController(), lines[0], lines[1], "", -1, false, null, i, 0, false);
                    } else {
                        sponsor = new PoiCalloutDecoration(layer.getMapController(), "", "", "", -1, false, null, i, 0, false);
                    }
                    // Points at latitude 0 and longitude 0 are skipped after their decoration is
                    // created, so they are neither shown nor measured.
                    if ((item).getLat() == 0 && (item).getLon() == 0) {
                        continue;
                    }
                    sponsor.setPosition((item).getLat(), (item).getLon());
                    // Ads points are shown but do not widen the spread used for zoom.
                    if (!(item).isAdsPoi()) {
                        maxDeltaY = Math.max(maxDeltaY, Math.abs(sponsor.getTileRow() - sponsorY));
                        maxDeltaX = Math.max(maxDeltaX, Math.abs(sponsor.getTileColumn() - sponsorX));
                    }
                    // Only the point at selIdx is marked selected; when selIdx is out of range, no
                    // point is marked.
                    if (i == selIdx) {
                        sponsor.setSelected(true);
                    }
                    decorations.addElement(sponsor);
                }
            }
        }
        this.decorations = decorations;
        int width = getViewWidth();
        int height = getViewHeight();
        if (maxDeltaY != Integer.MIN_VALUE) {
            // Each level halves the spread. With height 500 the limit is (500-20)/2 = 240, so a
            // maxDeltaY of 1000 needs level 3 (1000>>2 = 250, >>3 = 125). The loop also stops once
            // level reaches getCenterX().
            int level = 0;
            int limit = layer.getMapController().getCenterX();
            // zoom out until the spread of the items fits into the view
            while ((height > 0 && maxDeltaY >> level >= (height - 20) / 2 || width > 0 && maxDeltaX >> level >= (width - 20) / 2) && ++level < limit) {
            }
            // The fitted level is passed to the controller through setFlag before any recentring.
            layer.getMapController().setFlag(level, false);
            // The map is recentred only when the reference decoration has a non-zero position.
            if (x != 0 || y != 0) {
                layer.getMapController().setCenter(x, y);
            }
        }
        // When there are no decorations, -1 is passed as the zoom argument to setCenterAndZoom.
        int centerHeight = decorations.size() > 0 ? layer.getMapController().getHeight() : -1;
        setCenterAndZoom(x, y, centerHeight);
        layer.setDecorations(decorations);
    }

    @Override
    public final void setCompassEnabled(boolean enabled) {
        layer.showLocation(enabled);
    }

    @Override
    public final int getViewHeight() {
        // Before the layer has a measured height, the screen height minus 60 is used.
        return layer != null && layer.getHeight() != 0 ? layer.getHeight() : ScreenHelper.getInstance().getScreenHeight() - 60;
    }

    @Override
    public final void zoomIn() {
        layer.clearRangeOverlay();
    }

    @Override
    public final void zoomOut() {
        layer.selectNext(2);
    }

    @Override
    public final void revalidate() {
        if (decorations != null) {
            decorations.removeAllElements();
        }
    }

    @Override
    public final GpsLocationDecoration getDecorationLayer() {
        return layer.getLocationMarker();
    }

    @Override
    public final ScrollingTextDecoration getDecorationOverlay() {
        return layer.getInfoOverlay();
    }

    @Override
    public final void setCenterAndZoom(int centerX, int centerY, int zoom) {
        layer.updateLocation(centerX, centerY, zoom);
    }

    @Override
    public final void showLoading() {
        layer.hideCrosshair();
    }

    @Override
    public final void hideLoading() {
        layer.clearLocationState();
    }

    @Override
    public final void setMarkers(Vector points) {
        // A null or one-point vector goes to setRoutePoints; every other vector, empty ones
        // included, goes to drawRoute with selection, label start, z-order offset and arrow size
        // all set to 0.
        if (points == null || points.size() == 1) {
            setRoutePoints(points);
        } else {
            drawRoute(points, 0, 0, 0, 0);
        }
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return layer;
    }

    @Override
    public final int getViewWidth() {
        // Before the layer has a measured width, the full screen width is used.
        return layer != null && layer.getWidth() != 0 ? layer.getWidth() : ScreenHelper.getInstance().getScreenWidth();
    }

    @Override
    public final void panTo(int delta, int angle) {
        layer.setRangeOverlay(delta, angle);
    }

    @Override
    public final void setTrafficVisible(boolean visible) {
        layer.setLocationFollowing(false);
    }

    @Override
    public final void recenter() {
        // Only the first call after updateView stops requests; later calls do nothing until
        // updateView runs again.
        if (attached) {
            attached = false;
            if (layer != null) {
                layer.stopRequests();
            }
        }
    }

    @Override
    public final void setNightMode(boolean enabled) {
        layer.clickEnabled = enabled;
    }

    @Override
    public final void updateView() {
        // Only the first call starts requests; the flag makes repeated calls do nothing until
        // recenter clears it.
        if (!attached) {
            attached = true;
            if (layer != null) {
                layer.startRequests();
            }
        }
    }

    @Override
    public final MapEngine getMapView() {
        return layer.getMapController();
    }

    @Override
    public final void invalidateMap() {
        layer.clearInfo();
    }

    @Override
    public final void setInteractive(boolean interactive) {
        layer.trackPointers = interactive;
    }
}

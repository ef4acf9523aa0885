/*
 * Renders map snapshots into an offscreen display and turns touch and key input into map moves,
 * zoom steps and selection events. setMapWithRedraw sorts a map's features into vectors by their
 * pixel size code and sets up the projection from a snapshot. It then draws features, captions,
 * icons and the callout into the host's display and copies that into mapBuffer; attachCanvas later
 * blits mapBuffer and draws the map's markers on top. handleEvent offers each event to the
 * click-filter layers first and otherwise passes it to handleInput, which hit-tests widgets and
 * labels, pans through the projection and reloads snapshots via the host; selectNearestFeature,
 * run while rendering, turns the gesture state recorded there into a selected road or incident.
 * Feature vectors, maps, overlays and gesture fields are shared between these paths and guarded by
 * lock.
 */
package com.fenvovel.map60;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.map.ClickFilter;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.ServiceLocator;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.FeatureMarker;
import com.fenvovel.framework.map.features.FeatureRenderer;
import com.fenvovel.framework.map.features.RoadFeature;
import com.fenvovel.framework.map.ui.MapOverlayView;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.nav.movingmap.MovingMapButton;
import com.fenvovel.ui.uilite.DimensionValues;
import java.util.Vector;

public final class MapViewController implements MapView {
    /**
     * Listener that update installs in place of mapListener, so zoom and drag notifications still
     * have a target after a reset.
     */
    private static MapOverlayView defaultListener = new OverlayPlaceholder();
    /**
     * Draws features by type, draws callouts and keeps the selection anchor point; getCommChannel
     * also hands it out as the Connection.
     */
    private FeatureLabelRenderer commHandler;
    /**
     * Host that supplies map data, widgets and the offscreen display, and receives snapshot loads
     * through startLoad.
     */
    private MapViewBase viewHost;
    private PreferenceSet preferences;
    ComponentFactory themeManager;
    private ResourceStore resources;
    /**
     * Source of the scaledCos and scaledSin results that turn a scroll payload into offsets; also
     * passed into the projection.
     */
    private BitOps tileLoader;
    /**
     * View component: its getScrollOffset and getZoom serve as width and height, its getSize and
     * getStyle are added to widget and feature positions to compare them with touch points, and
     * its model's event filter receives selection and menu events.
     */
    private Viewport displayComponent;
    /**
     * Created lazily by getProjection; volatile so the unlocked null check there sees a fully
     * built instance.
     */
    private volatile MapViewState mapProjection;
    /**
     * Monitor for the feature vectors, maps, overlays and gesture state shared by rendering, input
     * and reset; Java monitors are reentrant, so the nested synchronized blocks in
     * setMapWithRedraw and calls such as start from locked code do not block themselves.
     */
    private Object lock = new Object();
    // features grouped by type
    private Vector pointFeatures = new Vector(50);
    /**
     * Holds features with pixel size code 18; they are kept out of allFeatures and are not drawn
     * by the render pass in setMapWithRedraw.
     */
    private Vector lineFeatures = new Vector(50);
    /**
     * Draw-ordered list of every feature not routed to pointFeatures or lineFeatures;
     * selectNearestFeature reorders it so a chosen road or incident is drawn after its peers.
     */
    private Vector allFeatures = new Vector(50);
    /**
     * Drawn in a separate pass after the caption while labelsDrawn is false; start empties it with
     * the other vectors.
     */
    private Vector labelFeatures = new Vector(50);
    /**
     * Zoom index handed to every draw call; derived from the map's alpha via offsetFor and stepped
     * by one in adjustZoom.
     */
    private int zoomLevel = 1;
    /**
     * FeatureMarker markers of the current map whose pixel size code is not 31.
     */
    private Vector mapOverlays = new Vector();
    /**
     * Markers with pixel size code 31; handleEvent offers input to them, last added first, before
     * the map itself sees it.
     */
    private Vector layerOverlays = new Vector();
    /**
     * Reported by isLoading; setVisible only stores true when MapConfig.nightMode is on.
     */
    private boolean visibleFlag;
    /**
     * Set by touch subtypes 1, 3, 4 and 8 and by converted drags; lets a type 52 event reload a
     * selected-state map, and while set it suppresses the 0xed center icon.
     */
    private boolean recenterPending;
    /**
     * Read by canInteract; update clears it and setMapWithRedraw sets it again.
     */
    private boolean mapReady = true;
    /**
     * Receives zoom changes and drag notifications; addOverlay sets it and update swaps in
     * defaultListener.
     */
    MapOverlayView mapListener;
    /**
     * Value passed to setVisible on every update.
     */
    private boolean rotateDefault = true;
    /**
     * While false, the render pass draws the bottom tile strip, labels, icon overlays and the
     * selection callout; setMapWithRedraw and update both reset it to false.
     */
    private boolean labelsDrawn = false;
    /**
     * Widget pressed by touch subtype 1; made visible then and hidden again on subtype 3.
     */
    private RoadFeature touchedFeature;
    /**
     * Road, incident or widget item currently chosen; drawn with a callout, returned by
     * getFeatures, and compared in selectNearestFeature to tell a tap on the current selection
     * from a tap on a new incident.
     */
    private RoadFeature selectedFeature;
    /**
     * Copy of the host display taken after each render; attachCanvas blits it, so a frame stays
     * visible until the next render or until update drops the buffer.
     */
    private Display2 mapBuffer;
    private Display2 overlayBuffer;
    /**
     * Snapshot the view shows and reacts to; setMapWithRedraw replaces it only for non-flat or
     * visible-state maps, and update clears it.
     */
    private MapModel currentMap;
    /**
     * Snapshot of the latest map passed to setMapWithRedraw; it sets up the projection, and when
     * it is locked its priority replaces the view height in getMapHeight.
     */
    private MapModel targetMap;
    /**
     * Rows of resource id and anchor bits copied from the map's tile index; null when the map has
     * none.
     */
    private int[][] iconPositions;
    /**
     * One row per marker identifier 1 to 9, holding left, top, right and bottom pixels of that
     * marker's box; selectNearestFeature writes it and a touch release searches it for the nearest
     * label.
     */
    private int[][] labelBounds = new int[9][4];
    /**
     * Height budget for the bottom tile strip; zero or less skips the strip.
     */
    private int bottomMargin;
    /**
     * When positive, the render pass calls scrollTo with messageCol and this value.
     */
    private int messageRow;
    private int messageCol;
    /**
     * Set when input moved the map; handleEvent clears it and calls onMapDragged once for that
     * event.
     */
    private boolean dragging;
    /**
     * Last touch point: set on touch subtype 1 and shifted on drags; the label hit test on release
     * measures from here, not from the release coordinates.
     */
    private int dragX = 0;
    private int dragY = 0;
    /**
     * Resource id of the tile repeated along the bottom, chosen on each render from isCompactMode.
     */
    private int iconId = 200;
    /**
     * Appended to a resource string for the caption when the map has no title; zero or less adds
     * nothing.
     */
    private byte speedLimit;
    private String title;
    /**
     * Point of the last touch subtype 1; drag panning measures the map movement from here.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;
    /**
     * Touch point of the running gesture in screen coordinates; -1 in either axis means no touch,
     * which is how selectNearestFeature reads it.
     */
    private int gestureStartX = -1;
    private int gestureStartY = -1;
    /**
     * Gesture kind: -1 none, 1 after a touch subtype 1 that missed every widget, 3 after a release
     * on a map that is not loaded, 8 after subtype 8 following a hit; selectNearestFeature acts on
     * it during the next render.
     */
    private int gestureMode = -1;
    /**
     * True when the current touch hit a widget, road or incident; it blocks the subtype 5 scroll
     * and the subtype 2 drag conversion, and it is required before subtype 8 can start gesture
     * mode 8.
     */
    private boolean gestureActive;
    /**
     * Each setMapWithRedraw ANDs it with isOnlineMode, so once false it stays false.
     */
    private boolean canAnimate = true;
    /**
     * Time of the last navigation step; a type 52 reload of an animated map waits until more than
     * 300 ms have passed since it.
     */
    private long lastTouchTime;
    /**
     * Time of the last accepted zoom step; adjustZoom drops requests closer than
     * MapConfig.maxFeatures milliseconds to it.
     */
    private long lastZoomTime;
    /**
     * Screen point that key panning steps from when it does not start at the center; reset in
     * setMapWithRedraw and advanced with each step while the map is in neither enabled nor visible
     * state.
     */
    private int lastPosX = 0;
    private int lastPosY = 0;
    /**
     * Pixel translation applied around feature drawing; setMapWithRedraw computes it only when the
     * current map is flat and keeps its alpha, and otherwise leaves the old value in place but
     * does not apply it.
     */
    private int panX = 0;
    private int panY = 0;
    /**
     * Private copy of the map's events, or null when it has none.
     */
    private Event[] events;
    /**
     * Set by touch subtype 1 before the layers see it; cleared when a layer or widget takes that
     * touch and on release. handleInput pans on subtype 2 drags only while it is set.
     */
    private boolean touchPressed;
    /**
     * Set when a layer accepted the touch subtype 1, so the matching release is still offered to
     * the layers.
     */
    private boolean touchReleased;
    private HandlePool handlePool;
    private ZoomLevels mapScaler;
    /**
     * Flag stored by setEnabled and returned by isShown.
     */
    private boolean redrawRequested;
    /**
     * Forces the next type 52 event to reload a snapshot whatever the animation conditions.
     */
    private boolean scrollPending;
    /**
     * Read by the render task: while false, the route of the map is not collected for drawing.
     */
    private boolean routeVisible = true;
    /**
     * Offsets from the last scroll payload, written just before a ScrollTask is created with this
     * controller.
     */
    int pendingOffsetX;
    int pendingOffsetY;

    /**
     * Collects services from the locator and the host, builds the projection and registers with
     * the host. Order matters: MapViewState is built from handlePool, mapScaler and tileLoader, so
     * those are read first, and setView comes last so the host only receives a fully set up
     * instance.
     */
    public MapViewController(MapViewBase viewHost, ServiceLocator serviceLocator, FeatureLabelRenderer commHandler) {
        this.preferences = serviceLocator.getPreferences();
        this.themeManager = serviceLocator.getScreen();
        this.resources = themeManager.getResources();
        this.viewHost = viewHost;
        handlePool = viewHost.getMapData();
        mapScaler = viewHost.getZoomLevels();
        tileLoader = serviceLocator.getDataStore();
        getProjection();
        this.commHandler = commHandler;
        themeManager.createDisplay(0xd6, 0, resources);
        themeManager.createDisplay(0xd4, 0, resources);
        viewHost.setView(this);
    }

    /**
     * Draws every feature of v with the renderer at the current zoom. With layer set it makes two
     * passes, first with the renderer's flag true for all features and then false, so all
     * first-pass drawing lies under all second-pass drawing. Returns v itself so a caller can hand
     * the same vector on, as the label pass does with selectNearestFeature.
     */
    private Vector drawFeatures(Graphics g, Vector v, boolean layer, boolean detail) {
        if (!v.isEmpty()) {
            for (int i = 0; layer && i < v.size(); i++) {
                commHandler.drawByType(g, (Feature) v.elementAt(i), zoomLevel, true, detail);
            }
            for (int i = 0; i < v.size(); i++) {
                Feature f = (Feature) v.elementAt(i);
                commHandler.drawByType(g, f, zoomLevel, false, detail);
            }
        }
        return v;
    }

    /**
     * Draws resource icoId at the center of the map area, width / 2 by getMapHeight / 2, with
     * anchor 3.
     */
    private void drawCenteredIcon(Graphics g, int icoId) {
        Display2 ico = themeManager.createDisplay(icoId, 0, resources);
        g.drawImage(ico, getWidth() / 2, getMapHeight() / 2, 3);
    }

    /**
     * Translates by the pan only when detail is set; each call is paired with undoPan using the
     * same flag, or later drawing stays offset.
     */
    private void applyPan(Graphics g, boolean detail) {
        if (detail) {
            g.translate(panX, panY);
        }
    }

    /**
     * Empties v under lock. Features that are not locked first get handlePool as their source,
     * handing them back to the shared pool; locked ones are only dropped from the vector.
     */
    private void clearFeatures(Vector v) {
        synchronized (lock) {
            for (int i = 0; i < v.size(); i++) {
                Feature f = (Feature) v.elementAt(i);
                if (!f.isLocked()) {
                    f.setSource(handlePool);
                }
            }
            v.removeAllElements();
        }
    }

    /**
     * True when val matches one of the four step codes of themeManager: getCount and getCapacity
     * step vertically, getWidth and getHeight horizontally, as the step calculation in handleInput
     * shows.
     */
    private boolean isNavigationKey(int val) {
        return (val == themeManager.getCount()) || (val == themeManager.getCapacity()) || (val == themeManager.getWidth()) || (val
                == themeManager.getHeight());
    }

    /**
     * Hit-tests a widget box in screen coordinates. The box starts at the overlay's getWidth and
     * getHeight position, sized getDepth by getLength, shifted by the view's getSize and getStyle
     * offset. Alignment bit 8 measures x from the right edge and bit 0x20 measures y from the
     * bottom; edges count as hits. Example: map width 240, x 10, width 40, bit 8, no offset: wX =
     * 240 - 10 - 40 = 190, so x from 190 to 230 hits if y is inside. A null overlay never hits.
     */
    private boolean hitTestWidget(MapOverlay cache, int x, int y) {
        boolean hit;
        if (null == cache) {
            hit = false;
        } else {
            int wX = cache.getWidth();
            int wY = cache.getHeight();
            int wW = cache.getDepth();
            int wH = cache.getLength();
            if (null != displayComponent) {
                wX += ((Component) displayComponent).getSize();
                wY += ((Component) displayComponent).getStyle();
            }
            // alignment bits for right and bottom anchoring
            if ((cache.getAlignment() & 8) != 0) {
                wX = getWidth() - wX - wW;
            }
            if ((cache.getAlignment() & 0x20) != 0) {
                wY = getMapHeight() - wY - wH;
            }
            hit = y < wY || y > wY + wH || x < wX || x > wX + wW ? false : true;
        }
        return hit;
    }

    /**
     * Draws each icon of iconPositions; the caller checks the array is not null. Anchor bits
     * choose the point: bit 8 the right edge, bit 1 the center, otherwise the left; bit 0x20 the
     * bottom, bit 2 the middle, otherwise the top. The same bits go to drawImage as the anchor, so
     * bits 0x28 place an icon against the bottom-right corner. Icons that fail to load are
     * skipped.
     */
    private void drawIconOverlays(Graphics g) {
        for (int i = 0; i < iconPositions.length; i++) {
            int iconid = iconPositions[i][0];
            int pos = iconPositions[i][1];
            Display2 icon = themeManager.createDisplay(iconid, 0, resources);
            if (icon != null) {
                int x = (pos & 8) != 0
                        ? getWidth() : ((pos & 1) != 0 ? getWidth() / 2 : 0);
                int y = (pos & 0x20) != 0
                        ? getMapHeight() : ((pos & 2) != 0 ? getMapHeight() / 2 : 0);
                g.drawImage(icon, x, y, pos);
            }
        }
    }

    /**
     * Reverses applyPan; it must get the same detail flag as the matching call.
     */
    private void undoPan(Graphics g, boolean detail) {
        if (detail) {
            g.translate(-panX, -panY);
        }
    }

    /**
     * Chooses the feature to highlight in a draw-ordered vector and moves it so it draws after its
     * peers. Roads, pixel size code 20, are tried first against the screen center or, in an active
     * mode-8 gesture, the touch point; a road wins only within its rank on both axes. If
     * incidents, code 19, are present and no major road is seen, incidents near the center or the
     * touch point are tried, and a mode-3 release on one sends an event. Results land in
     * selectedFeature, gestureActive and the vector order.
     */
    private void selectNearestFeature(Vector allFeatures) {
        selectedFeature = null;
        Vector roadFeatures = new Vector(10);
        RoadFeature distinctive = null;
        boolean majorRoad = false;
        boolean hasTraffic = false;
        // initialize visible road list, traffic state, currently selected road
        for (int i = 0; i < allFeatures.size(); i++) {
            Feature f = (Feature) allFeatures.elementAt(i);
            if (f.getPixelSize() == 19) {
                hasTraffic = true;
                continue;
            }
            if (f.getPixelSize() != 20) {
                continue;
            }
            RoadFeature rf = (RoadFeature) f;
            byte category = rf.getCategory();
            // Categories 0, 2, 4 and 5 count as major; one such road keeps the incident stage
            // below from running.
            majorRoad |= category == 0 || category == 2 || category == 4 || category == 5;
            roadFeatures.addElement(rf);
            // The road already selected becomes the starting candidate below, so another road
            // replaces it only when strictly closer to the center.
            if (rf.isSelected()) {
                distinctive = rf;
            }
        }
        int x = getWidth() >> 1;
        int y = getMapHeight() >> 1;
        // gestureStart fields reset to -1 mean there is no touch point.
        boolean hasTouch = gestureStartX >= 0 && gestureStartY >= 0;
        if (roadFeatures.size() > 0) {
            // Default hit radii: the nearest road's rank replaces range, and touchRange keeps the
            // default only when no touch distance is measured, in which case touchIdx stays -1 and
            // it is never used.
            int range = MapConfig.minZoom;
            int touchRange = MapConfig.minZoom;
            long dist;
            int xl;
            int yl;
            int overlayIdx;
            if (distinctive != null) {
                int rx = distinctive.getIndices()[0];
                int ry = distinctive.getIndices()[1];
                xl = Math.abs(rx - x);
                yl = Math.abs(ry - y);
                overlayIdx = roadFeatures.indexOf(distinctive);
                range = distinctive.getRank();
                // Squared distances are computed in long so large pixel offsets cannot overflow
                // int before the comparison.
                dist = ((long) rx - x) * ((long) rx - x) + ((long) ry - y) * ((long) ry - y);
            } else {
                // Without a prior selection the distance starts at the maximum, so the first road
                // measured becomes the candidate.
                dist = Long.MAX_VALUE;
                overlayIdx = 0;
                yl = 0;
                xl = 0;
            }
            // find suitable selection candidate among visible roads
            int touchIdx = -1;
            int touchXl = -1;
            int touchYl = -1;
            long touchDist = Long.MAX_VALUE;
            Display2 markerIcon = null;
            for (int i = 0; i < roadFeatures.size(); i++) {
                RoadFeature rf = (RoadFeature) roadFeatures.elementAt(i);
                int fx = rf.getIndices()[0];
                int fy = rf.getIndices()[1];
                if (markerIcon == null) {
                    // The marker icon is loaded once per call; its half width and full height size
                    // the box above each road point.
                    markerIcon = themeManager.createDisplay(0x13a, 0, resources);
                }
                int rx = markerIcon.getWidth() / 2;
                int ry = markerIcon.getHeight();
                // With useCache and a positive identifier the marker box is stored for the release
                // hit test. Example: point 100,80 and a 20 by 30 icon give the box 90,50 to
                // 110,80.
                if (MapConfig.useCache && rf.getIdentifier() > 0) {
                    labelBounds[rf.getIdentifier() - 1][0] = fx - rx;
                    labelBounds[rf.getIdentifier() - 1][1] = fy - ry;
                    labelBounds[rf.getIdentifier() - 1][2] = rx + fx;
                    labelBounds[rf.getIdentifier() - 1][3] = fy;
                }
                // distance to the screen center
                long delta = ((long) fx - x) * ((long) fx - x) + ((long) fy - y) * ((long) fy - y);
                // Strict comparison keeps the earlier candidate on ties, so the prior selection
                // holds against an equally close road.
                if (delta < dist) {
                    xl = Math.abs(fx - x);
                    yl = Math.abs(fy - y);
                    range = rf.getRank();
                    dist = delta;
                    overlayIdx = i;
                }
                // distance to the touch point
                if (MapConfig.useCache && (gestureMode == 8 || gestureMode == 1)) {
                    // Aims at the middle of the marker instead of its bottom point, then shifts
                    // into screen coordinates so the position compares with gestureStart.
                    fy -= ry >> 1;
                    if (displayComponent != null) {
                        fx += ((Component) displayComponent).getSize();
                        fy += ((Component) displayComponent).getStyle();
                    }
                    delta = ((long) fx - gestureStartX) * ((long) fx - gestureStartX) + ((long) fy - gestureStartY) * ((long) fy
                            - gestureStartY);
                    if (delta < touchDist) {
                        touchXl = Math.abs(fx - gestureStartX);
                        touchYl = Math.abs(fy - gestureStartY);
                        touchRange = rf.getRank();
                        touchIdx = i;
                        touchDist = delta;
                    }
                }
            }
            // Index of the last road in the vector; the chosen road is removed and reinserted
            // there, landing just after the former last road. Example: roads at 2, 5 and 7 with
            // road 2 chosen: after removal the road from 7 sits at 6, and inserting at 7 puts the
            // chosen one after it. If the index is not found, the method returns before the
            // incident stage.
            int last = allFeatures.indexOf(roadFeatures.lastElement());
            if (last == -1) {
                return;
            }
            // select the best-matching road and move it to the top of the draw order
            if (gestureMode == 8 && gestureActive) {
                // Mode 8 during an active gesture: the touched road within touchRange on both axes
                // replaces the prior selection; otherwise a prior road that is still selected
                // stays selected and moves to the top.
                if (touchIdx != -1 && touchXl < touchRange && touchYl < touchRange) {
                    if (distinctive != null) {
                        distinctive.setVisible(false);
                    }
                    selectedFeature = (RoadFeature) roadFeatures.elementAt(touchIdx);
                    selectedFeature.setVisible(true);
                    allFeatures.removeElement(selectedFeature);
                    allFeatures.insertElementAt(selectedFeature, last);
                } else if (distinctive != null && distinctive.isSelected()) {
                    if (distinctive != null && distinctive.isSelected()) {
                        allFeatures.removeElement(distinctive);
                        allFeatures.insertElementAt(distinctive, last);
                        selectedFeature = distinctive;
                    }
                }
            } else {
                // Mode 1 only records in gestureActive whether the touch landed on a road, which
                // lets a following subtype 8 event start mode 8.
                if (gestureMode == 1) {
                    if (touchIdx != -1 && touchXl < touchRange && touchYl < touchRange) {
                        gestureActive = true;
                    } else {
                        gestureActive = false;
                    }
                }
                // Center hit needs both axis offsets below the rank: rank 12 with offsets 5 and 9
                // selects, offsets 5 and 15 do not.
                if (xl < range && yl < range) {
                    if (distinctive != null) {
                        distinctive.setVisible(false);
                    }
                    selectedFeature = (RoadFeature) roadFeatures.elementAt(overlayIdx);
                    selectedFeature.setVisible(true);
                    allFeatures.removeElement(selectedFeature);
                    allFeatures.insertElementAt(selectedFeature, last);
                } else if (distinctive != null && distinctive.isSelected()) {
                    // Out of range: the prior road is hidden but still moved to the top, and
                    // selectedFeature stays null, so no callout is drawn for it.
                    distinctive.setVisible(false);
                    allFeatures.removeElement(distinctive);
                    allFeatures.insertElementAt(distinctive, last);
                }
            }
        }
        // handle traffic incidents
        if (hasTraffic && (selectedFeature == null || selectedFeature.getCategory() == 3 && hasTouch)
                && !majorRoad && (currentMap == null || currentMap.getType() != 2) && currentMap.getType() != 1) {
            // Point last passed to setAnchorPoint, where the previous callout was drawn;
            // Integer.MIN_VALUE in either axis means none. During a touch, an incident exactly at
            // that point is kept as a fallback selection.
            int[] position = commHandler.getAnchorPoint();
            int px = position[0];
            int py = position[1];
            RoadFeature anchoredRoad = null;
            RoadFeature targetRoad = null;
            RoadFeature targetTraffic = null;
            int targetIdx = -1;
            long dist = Long.MAX_VALUE;
            long tDist = Long.MAX_VALUE;
            int hitX = 0;
            int hitY = 0;
            int xt = 0;
            int yt = 0;
            for (int i = 0; i < allFeatures.size(); i++) {
                Feature f = (Feature) allFeatures.elementAt(i);
                if (f.getPixelSize() != 19) {
                    continue;
                }
                if (f instanceof TrafficIncident) {
                    TrafficIncident ti = (TrafficIncident) f;
                    // Incidents with index 7 or 8 are never candidates.
                    if (ti.getIndex() == 8 || ti.getIndex() == 7) {
                        continue;
                    }
                }
                RoadFeature tr = (RoadFeature) f;
                int[] ia = tr.getIndices();
                // nearest incident to the screen center
                if (gestureMode != 8 || !gestureActive) {
                    // Center candidate, measured only outside an active mode-8 gesture.
                    int deltaX = ia[0] - x;
                    int deltaY = ia[1] - y;
                    long d = deltaX * ((long) deltaX) + deltaY * ((long) deltaY);
                    if (d < dist) {
                        hitX = Math.abs(deltaX);
                        hitY = Math.abs(deltaY);
                        dist = d;
                        targetRoad = tr;
                    }
                }
                if (px != Integer.MIN_VALUE && py != Integer.MIN_VALUE && hasTouch && ia[0] == px && ia[1] == py) {
                    anchoredRoad = tr;
                }
                // nearest incident to the touch point
                if (MapConfig.useCache && hasTouch) {
                    // Incident position shifted into screen coordinates for comparison with the
                    // touch point.
                    int _x = ia[0];
                    int _y = ia[1];
                    if (displayComponent != null) {
                        _x += ((Component) displayComponent).getSize();
                        _y += ((Component) displayComponent).getStyle();
                    }
                    _x -= gestureStartX;
                    _y -= gestureStartY;
                    long dd = _x * ((long) _x) + _y * ((long) _y);
                    if (dd < tDist) {
                        xt = Math.abs(_x);
                        yt = Math.abs(_y);
                        tDist = dd;
                        targetTraffic = tr;
                    }
                }
                // Ends as the index of the last incident considered; a chosen incident is moved
                // there so it draws after the other incidents.
                targetIdx = i;
            }
            // apply hit-test result for the screen center
            if (targetRoad != null) {
                // A center hit on an incident replaces any road selected above.
                int rT = targetRoad.getRank();
                if (hitX < rT && hitY < rT) {
                    allFeatures.removeElement(targetRoad);
                    allFeatures.insertElementAt(targetRoad, targetIdx);
                    selectedFeature = targetRoad;
                }
            }
            // apply hit-test result for the touch point
            if (targetTraffic != null) {
                int rT = targetTraffic.getRank();
                if (xt < rT && yt < rT) {
                    // Touch hit: mode 8 selects the incident, mode 1 marks gestureActive, and mode
                    // 3 sends an event to the view's filter: type 2 with value -9 when the
                    // incident is already the selection, otherwise type 1 with its latitude and
                    // longitude as payload.
                    if (gestureMode == 8) {
                        allFeatures.removeElement(targetTraffic);
                        allFeatures.insertElementAt(targetTraffic, targetIdx);
                        selectedFeature = targetTraffic;
                    } else if (gestureMode == 1) {
                        gestureActive = true;
                    } else if (gestureMode == 3) {
                        Model comp = ((Component) displayComponent).getModel();
                        EventFilter handler = comp.getEventFilter();
                        if (handler != null) {
                            if (selectedFeature == targetTraffic) {
                                InputEvent evt = ((Toolkit) themeManager).createEvent(2, 15127, -9, comp);
                                gestureActive = true;
                                handler.accept(evt);
                            } else {
                                InputEvent evt = ((Toolkit) themeManager).createEvent(1, 15127, 0, comp);
                                evt.setPayload(
                                        new int[]{((TrafficIncident) targetTraffic).getLatitude(), ((TrafficIncident) targetTraffic).getLongitude()});
                                gestureActive = true;
                                handler.accept(evt);
                            }
                        }
                    }
                } else {
                    // The touch missed every incident: mode 1 clears gestureActive, and the
                    // incident at the previous anchor point, if any, becomes the selection.
                    if (gestureMode == 1) {
                        gestureActive = false;
                    }
                    if (anchoredRoad != null) {
                        allFeatures.removeElement(anchoredRoad);
                        allFeatures.insertElementAt(anchoredRoad, targetIdx);
                        selectedFeature = anchoredRoad;
                    }
                }
            }
            // reset gesture state following click
            if (gestureMode == 3) {
                // A release is handled once: clearing mode 3 here keeps the next render from
                // sending the event again.
                gestureStartX = -1;
                gestureStartY = -1;
                gestureMode = -1;
            }
        }
    }

    /**
     * Handles one event under lock and returns whether it was used; without a current map or
     * projection nothing happens. Type 52 may reload a snapshot and is always reported handled,
     * type 8 is declined, touch events of type 11 drive widgets, labels and gestures, and
     * navigation codes pan by writing a new detail and level of detail into the current map before
     * a reload or relayout. Codes -203 and -204 step the zoom.
     */
    private boolean handleInput(InputEvent evt) {
        boolean handled;
        synchronized (lock) {
            if (currentMap != null && mapProjection != null) {
                if (evt.getType() == 52) {
                    long now = System.currentTimeMillis();
                    if (currentMap != null && !currentMap.isFlat()) {
                        for (int i = 0; i < mapOverlays.size(); i++) {
                            mapOverlays.elementAt(i);
                            getWidth();
                            getHeight();
                        }
                    }
                    // Operator precedence groups this as (animated and (flat, or recenter pending
                    // on a selected-state map) and more than 300 ms since the last step) or
                    // scrollPending. The reload sends a selected snapshot while the current map is
                    // marked unselected, and a visible-state map is disabled in the copy.
                    if (currentMap != null && currentMap.isAnimated() && (currentMap.isFlat()
                            || recenterPending && currentMap.isSelectedState()) && now - lastTouchTime > 300L || scrollPending) {
                        currentMap.setSelected(false);
                        MapModel newMap = currentMap.snapshot();
                        newMap.setSelected(true);
                        if (currentMap.isVisibleState()) {
                            newMap.setEnabled(false);
                        }
                        viewHost.startLoad(newMap, true, false);
                        recenterPending = false;
                        System.currentTimeMillis();
                        scrollPending = false;
                    }
                    handled = true;
                } else if (evt.getType() == 8) {
                    handled = false;
                } else {
                    if (evt.getType() == 11) {
                        // These subtypes mark a recenter for the next type 52 reload.
                        if (evt.getEventType() == 3
                                || evt.getEventType() == 1
                                || evt.getEventType() == 4
                                || evt.getEventType() == 8) {
                            recenterPending = true;
                        }
                        boolean consumed;
                        if (evt.getEventType() == 1) {
                            // Subtype 1: the touch point is stored as touch-down point and as the
                            // start of the drag point, and gestureActive is reset for the new
                            // gesture.
                            touchDownX = evt.getModifiers();
                            touchDownY = evt.getFlags();
                            dragX = touchDownX;
                            dragY = touchDownY;
                            gestureActive = false;
                            if (currentMap != null) {
                                boolean s = hitTestWidget(viewHost.getIconA().base, touchDownX, touchDownY);
                                boolean d = hitTestWidget(viewHost.getIconB().base, touchDownX, touchDownY);
                                // Info and title widgets can be hit only on a loaded map, the
                                // compass only while the map's toggles are active.
                                boolean v = currentMap.isLoaded() && hitTestWidget(viewHost.getInfoItem().base, touchDownX,
                                        touchDownY);
                                boolean c = currentMap.isLoaded() && hitTestWidget(viewHost.getTitleItem().base, touchDownX,
                                        touchDownY);
                                boolean r = currentMap.getToggles().isActive() && hitTestWidget(
                                        viewHost.getCompassLabel(currentMap.getToggles().isEnabled()).base, touchDownX,
                                        touchDownY);
                                // A widget hit is remembered and shown pressed until release;
                                // clearing touchPressed keeps subtype 2 drags from panning the map
                                // meanwhile.
                                if (s || d || v || c || r) {
                                    gestureActive = true;
                                    if (s) {
                                        touchedFeature = viewHost.getIconA();
                                    } else if (d) {
                                        touchedFeature = viewHost.getIconB();
                                    } else if (v) {
                                        touchedFeature = viewHost.getInfoItem();
                                    } else if (c) {
                                        touchedFeature = viewHost.getTitleItem();
                                    } else if (r) {
                                        touchedFeature = viewHost.getCompassLabel(currentMap.getToggles().isEnabled());
                                    }
                                    touchedFeature.setVisible(true);
                                    touchPressed = false;
                                    consumed = false;
                                } else {
                                    // Miss: gesture mode 1 starts at the touch point and the next
                                    // type 52 event is forced to reload, during whose render
                                    // selectNearestFeature checks for a road or incident under the
                                    // finger.
                                    gestureMode = 1;
                                    gestureStartX = evt.getModifiers();
                                    gestureStartY = evt.getFlags();
                                    scrollPending = true;
                                    consumed = false;
                                }
                            } else {
                                consumed = false;
                            }
                        } else if (evt.getEventType() == 3) {
                            // Subtype 3: these locals shadow the dragX and dragY fields; the
                            // widget tests use the release point, while the label search below
                            // uses the fields.
                            int dragX = evt.getModifiers();
                            int dragY = evt.getFlags();
                            if (null != touchedFeature) {
                                touchedFeature.setVisible(false);
                            }
                            // Zoom icons and the compass act on release and consume the event.
                            if (hitTestWidget(viewHost.getIconA().base, dragX, dragY)) {
                                gestureActive = true;
                                adjustZoom(true);
                                consumed = true;
                            } else if (hitTestWidget(viewHost.getIconB().base, dragX, dragY)) {
                                gestureActive = true;
                                adjustZoom(false);
                                consumed = true;
                            } else if (hitTestWidget(viewHost.getCompassLabel(currentMap.getToggles().isEnabled()).base, dragX,
                                    dragY)) {
                                gestureActive = true;
                                showMenu();
                                consumed = true;
                            } else {
                                boolean inVia = currentMap.isLoaded() && hitTestWidget(viewHost.getInfoItem().base, dragX,
                                        dragY);
                                boolean inCursor =
                                        currentMap.isLoaded() && hitTestWidget(viewHost.getTitleItem().base, dragX,
                                                dragY);
                                if (!inVia && !inCursor) {
                                    if (currentMap != null) {
                                        if (currentMap.isLoaded()) {
                                            // find the label nearest to the last touch point
                                            int nearest = Integer.MAX_VALUE;
                                            int offsetX = -1;
                                            int offsetY = -1;
                                            int idx = -1;
                                            // Finds the marker box whose center, in screen
                                            // coordinates, lies nearest the last drag point; rows
                                            // never written stay zero.
                                            for (int i = 0; i < labelBounds.length; i++) {
                                                if (labelBounds[i] != null) {
                                                    int bbCenterX =
                                                            (labelBounds[i][0] + labelBounds[i][2]) >> 1;
                                                    int bbCenterY =
                                                            (labelBounds[i][1] + labelBounds[i][3]) >> 1;
                                                    if (displayComponent != null) {
                                                        bbCenterX += ((Component) displayComponent).getSize();
                                                        bbCenterY += ((Component) displayComponent).getStyle();
                                                    }
                                                    int delta = (bbCenterX - this.dragX) * (bbCenterX - this.dragX) + (bbCenterY
                                                            - this.dragY) * (bbCenterY - this.dragY);
                                                    if (delta < nearest) {
                                                        nearest = delta;
                                                        idx = i;
                                                        offsetX = Math.abs(bbCenterX - this.dragX);
                                                        offsetY = Math.abs(bbCenterY - this.dragY);
                                                    }
                                                }
                                            }
                                            int threshold = DimensionValues.hitTolerance;
                                            // A label hits only within
                                            // DimensionValues.hitTolerance on both axes. The event
                                            // code is getCommandBase plus the row index and its
                                            // value -10 minus the index, so row 2 gives base + 2
                                            // and -12; the payload is true only in gesture mode 8.
                                            if (idx != -1 && offsetX < threshold && offsetY < threshold
                                                    && displayComponent instanceof Component) {
                                                Model comp = ((Component) displayComponent).getModel();
                                                EventFilter handler = comp.getEventFilter();
                                                if (handler != null) {
                                                    InputEvent dlgInput = ((Toolkit) themeManager)
                                                            .createEvent(2, themeManager.getCommandBase() + idx, -10 - idx, comp);
                                                    Boolean showStart = new Boolean(false);
                                                    dlgInput.setPayload(gestureMode == 8 ? new Boolean(true) : showStart);
                                                    consumed = handler.accept(dlgInput);
                                                } else {
                                                    consumed = false;
                                                }
                                            } else {
                                                consumed = false;
                                            }
                                            // The gesture ends with this release.
                                            gestureMode = -1;
                                            gestureStartX = -1;
                                            gestureStartY = -1;
                                        } else {
                                            // Map not loaded: the release becomes gesture mode 3
                                            // at the last drag point, which selectNearestFeature
                                            // turns into an incident selection or event on the
                                            // next render.
                                            gestureMode = 3;
                                            gestureStartX = this.dragX;
                                            gestureStartY = this.dragY;
                                            if (gestureActive) {
                                                scrollPending = true;
                                            }
                                            consumed = false;
                                        }
                                    } else {
                                        consumed = false;
                                    }
                                } else {
                                    // Release on the info or title widget: that item becomes the
                                    // selection and the view's filter gets a type 2 event with
                                    // value -2.
                                    gestureActive = true;
                                    Model comp = ((Component) displayComponent).getModel();
                                    EventFilter handler = comp.getEventFilter();
                                    InputEvent newEvt = ((Toolkit) themeManager).createEvent(2, 0, -2, comp);
                                    if (inVia) {
                                        selectedFeature = viewHost.getInfoItem();
                                    } else {
                                        selectedFeature = viewHost.getTitleItem();
                                    }
                                    consumed = handler != null && handler.accept(newEvt);
                                }
                            }
                        } else if (evt.getEventType() == 8) {
                            // Subtype 8 starts gesture mode 8 only with useCache on and a touch
                            // that already hit something; the event is consumed either way.
                            if (currentMap != null && MapConfig.useCache && gestureActive) {
                                gestureMode = 8;
                                gestureStartX = evt.getModifiers();
                                gestureStartY = evt.getFlags();
                                scrollPending = true;
                            }
                            consumed = true;
                        } else if (evt.getEventType() == 5 && !gestureActive && (evt.getModifiers()
                                != 0 || evt.getFlags() != 0)) {
                            // Subtype 5 with a nonzero position and no gesture: entries 7 and 8 of
                            // an int[] payload of at least nine entries go through scaledCos and
                            // scaledSin to give the offsets. When either is nonzero they are
                            // stored, the scheduler's setTimeout(2000, true) is called, and a
                            // ScrollTask runs on its own thread at maximum priority.
                            Object payload = evt.getPayload();
                            int[] location = (null != payload && payload instanceof int[]) ? (int[]) payload : null;
                            int mapLatitude = 0;
                            int mapLongitude;
                            if (null != location && location.length > 8) {
                                int offset = location[7];
                                int val = location[8];
                                mapLatitude = (int) (tileLoader.scaledCos((long) val, offset));
                                mapLongitude = (int) (tileLoader.scaledSin((long) val, offset));
                            } else {
                                mapLongitude = 0;
                            }
                            if (mapLatitude != 0 || mapLongitude != 0) {
                                BaseApplication.getInstance().getTaskScheduler().setTimeout(2000, true);
                                pendingOffsetX = mapLatitude;
                                pendingOffsetY = mapLongitude;
                                ScrollTask scrollTask = new ScrollTask(this);
                                Thread scroller = new Thread(scrollTask);
                                scroller.setPriority(Thread.MAX_PRIORITY);
                                scroller.start();
                            }
                            consumed = true;
                        } else {
                            // Subtype 2 drag on a visible-state map with no gesture: the event is
                            // rewritten into a navigation event whose count is the getCapacity
                            // step code, so the step code below pans with it; recenter and
                            // dragging are flagged.
                            if (evt.getEventType() == 2 && !gestureActive && currentMap != null && currentMap.isVisibleState()
                                    && (evt.getModifiers() != 0 || evt.getFlags() != 0)) {
                                recenterPending = true;
                                dragging = true;
                                evt.setType(2);
                                evt.setCode(2);
                                evt.setCount(themeManager.getCapacity());
                            }
                            consumed = false;
                        }
                        if (consumed) {
                            return true;
                        }
                    }
                    // Steps for navigation codes: with coordinates, the raw values for subtype 2
                    // and MapConfig.maxLabels times them otherwise; without coordinates, a
                    // horizontal code steps by zoomForScale of maxLabels times the rotation and a
                    // vertical code by maxLabels. Example: maxLabels 10 and the getCount code give
                    // stepY = -10 and stepX = 0. Other codes step 0.
                    int gesture = evt.getCount();
                    int stepX = evt.getModifiers();
                    int stepY = evt.getFlags();
                    // step for the horizontal axis
                    stepX = isNavigationKey(evt.getCount()) ? ((stepX != 0 || stepY != 0)
                            ? (evt.getEventType() == 2 ? stepX : MapConfig.maxLabels * stepX)
                            : (evt.getCount() == themeManager.getWidth() ? -mapScaler.zoomForScale(
                                    (long) (MapConfig.maxLabels * mapProjection.transform.getRotation())) : (evt
                                    .getCount() == themeManager.getHeight() ? mapScaler.zoomForScale(
                                    (long) (MapConfig.maxLabels * mapProjection.transform.getRotation())) : 0))) : 0;
                    // step for the vertical axis
                    stepY = evt.getModifiers();
                    int facY = evt.getFlags();
                    stepY = isNavigationKey(evt.getCount()) ? ((stepY != 0 || facY != 0)
                            ? (evt.getEventType() == 2 ? facY : MapConfig.maxLabels * facY)
                            : (evt.getCount() == themeManager.getCount() ? -MapConfig.maxLabels : (evt.getCount()
                                    == themeManager.getCapacity() ? MapConfig.maxLabels : 0))) : 0;
                    if (isNavigationKey(gesture)) {
                        // Touch subtypes 1 and 3 reaching this point stay unhandled, and drags pan
                        // only while touchPressed.
                        if (evt.getType() == 11 && (evt.getEventType() == 1 || evt.getEventType() == 3)) {
                            return false;
                        }
                        int[] pos = new int[2];
                        if (evt.getType() == 11 && evt.getEventType() == 2 && !touchPressed) {
                            return false;
                        }
                        lastTouchTime = System.currentTimeMillis();
                        dragging = true;
                        // Drag on an enabled-state map: the center, the touch-down point and the
                        // current drag point are unprojected to map units, and the new center is
                        // center + (touch-down - drag), so the map follows the finger.
                        if (currentMap.isEnabledState() && evt.getType() == 11 && evt.getEventType() == 2) {
                            dragX -= stepX;
                            dragY -= stepY;
                            pos[0] = getWidth() >> 1;
                            pos[1] = getMapHeight() >> 1;
                            mapProjection.unprojectPoint(pos, currentMap.isEnabledState());
                            int x = MapScaleUtil.levelOf(pos[0]);
                            int y = MapScaleUtil.fromMapUnits(pos[1]);
                            mapProjection.findValue(pos, 0, currentMap.isEnabledState());
                            pos[0] = touchDownX;
                            pos[1] = touchDownY;
                            mapProjection.unprojectPoint(pos, currentMap.isEnabledState());
                            int x2 = MapScaleUtil.levelOf(pos[0]);
                            int y2 = MapScaleUtil.fromMapUnits(pos[1]);
                            mapProjection.findValue(pos, 0, currentMap.isEnabledState());
                            pos[0] = dragX;
                            pos[1] = dragY;
                            mapProjection.unprojectPoint(pos, currentMap.isEnabledState());
                            int dragx2 = MapScaleUtil.levelOf(pos[0]);
                            int dragy2 = MapScaleUtil.fromMapUnits(pos[1]);
                            mapProjection.findValue(pos, 0, currentMap.isEnabledState());
                            pos[0] = x + (x2 - dragx2);
                            pos[1] = y + (y2 - dragy2);
                        } else {
                            // Key step from the screen center on an enabled-state map whose weight
                            // is not 10, otherwise from lastPos; on maps in neither enabled nor
                            // visible state lastPos keeps the stepped point, so repeated steps add
                            // up.
                            if (currentMap.getWeight() != 10 && currentMap.isEnabledState()) {
                                pos[0] = stepX + (getWidth() >> 1);
                                pos[1] = stepY + (getMapHeight() >> 1);
                            } else {
                                pos[0] = stepX + lastPosX;
                                pos[1] = stepY + lastPosY;
                            }
                            if (!currentMap.isEnabledState() && !currentMap.isVisibleState()) {
                                lastPosX = pos[0];
                                lastPosY = pos[1];
                            }
                            mapProjection.unprojectPoint(pos, currentMap.isEnabledState());
                            pos[0] = MapScaleUtil.levelOf(pos[0]);
                            pos[1] = MapScaleUtil.fromMapUnits(pos[1]);
                        }
                        // The new center is applied only when its x lies in 1547814 to 32006618
                        // inclusive; the event counts as handled either way. Applying it enables
                        // and unlocks the map and, in enabled state, first sets weight 10.
                        if (pos[0] >= 1547814 && pos[0] <= 32006618) {
                            int mapCell = pos[0];
                            int mapOffset = pos[1];
                            if (currentMap.isEnabledState()) {
                                currentMap.setWeight(10);
                            }
                            currentMap.setEnabled(true);
                            currentMap.setLocked(false);
                            currentMap.setDetail(mapCell);
                            currentMap.setLodLevel(mapOffset);
                            handled = true;
                        } else {
                            handled = true;
                        }
                    } else {
                        handled = false;
                    }
                    if (!handled) {
                        // Non-navigation codes -203 and -204 zoom in and out; anything else stays
                        // unhandled.
                        handled = true;
                        if (evt.getCount() == -203) {
                            adjustZoom(true);
                        } else if (evt.getCount() == -204) {
                            adjustZoom(false);
                        } else {
                            handled = false;
                        }
                    }
                    if (handled) {
                        // Handled: the map is marked selected; a visible- or enabled-state map
                        // loads a snapshot unless the event is a touch drag, drags then relayout,
                        // and maps in neither state only relayout.
                        currentMap.setSelected(true);
                        if (currentMap.isVisibleState() || currentMap.isEnabledState()) {
                            MapModel newMap = currentMap.snapshot();
                            if (evt.getType() != 11
                                    || evt.getEventType() != 2) {
                                viewHost.startLoad(newMap, true, false);
                            }
                            if (evt.getEventType() == 2) {
                                refreshLayout();
                            }
                        } else {
                            refreshLayout();
                        }
                    }
                }
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Steps zoomLevel by one, in for true and out for false, unless called within
     * MapConfig.maxFeatures milliseconds of the last accepted call. Example: with 500 and calls at
     * 1000 and 1300 ms, the second is dropped; the accepted time is recorded even when the level
     * then does not change.
     */
    private void adjustZoom(boolean zoomIn) {
        long now = System.currentTimeMillis();
        boolean skipIt = now - lastZoomTime < MapConfig.maxFeatures;
        if (!skipIt) {
            lastZoomTime = now;
        }

        if (!skipIt) {
            synchronized (lock) {
                if (currentMap != null) {
                    // Zooming in lowers zoomLevel by one, clamped between getMinZoomLevel and
                    // getMaxZoomLevel. For example, level 3 with bounds 1..5 goes to 2. At 1, it
                    // stays 1 and nothing is pushed.
                    int newZoom = Math.min(Math.max(zoomLevel + (zoomIn ? -1 : 1), mapListener.getMinZoomLevel()),
                            mapListener.getMaxZoomLevel());
                    // A change notifies the listener, sets the map's alpha to mapScaler.stepFor of
                    // the new level and loads a snapshot through the host.
                    if (zoomLevel != newZoom) {
                        zoomLevel = newZoom;
                        if (mapListener != null) {
                            mapListener.setZoomLevel(zoomLevel);
                        }
                        if (currentMap != null) {
                            currentMap.setAlpha(mapScaler.stepFor(zoomLevel));
                            viewHost.startLoad(currentMap.snapshot(), true, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only while the host is online, searching or routing and a map has been set since the
     * last update.
     */
    private boolean canInteract() {
        boolean inPath;
        synchronized (lock) {
            inPath = (viewHost.isOnlineMode() || viewHost.isSearching()
                    || viewHost.isRouting()) && mapReady;
        }
        return inPath;
    }

    private void refreshLayout() {
        if (null != displayComponent) {
            displayComponent.invalidateAll();
        }
    }

    /**
     * Height of the map area: a locked target map's priority replaces the view height, so a view
     * of 320 with a locked map of priority 280 gives 280.
     */
    private int getMapHeight() {
        int mapHeight = getHeight();
        return (targetMap != null && targetMap.isLocked())
                ? (targetMap.getPriority()) : mapHeight;
    }

    /**
     * Sends the view's filter a type 1 event, 17101 while the map's toggles are enabled and 17102
     * otherwise; nothing is sent without a map or a filter.
     */
    private void showMenu() {
        synchronized (lock) {
            if (currentMap != null) {
                int eventcode = currentMap.getToggles().isEnabled() ? 17101 : 17102;
                Model dispData = ((Component) displayComponent).getModel();
                EventFilter handler = dispData.getEventFilter();
                if (handler != null) {
                    handler.accept(((Toolkit) themeManager).createEvent(1, eventcode, 0, dispData));
                }
            }
        }
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the projection exists, and
     * the volatile field guarantees that a thread seeing it non-null sees it fully built.
     */
    private MapGrid getProjection() {
        if (mapProjection == null) {
            synchronized (lock) {
                if (mapProjection == null) {
                    mapProjection = new MapViewState(handlePool, mapScaler, tileLoader);
                }
            }
        }
        return mapProjection;
    }

    @Override
    public final Viewport getViewport() {
        return displayComponent;
    }

    /**
     * Shows newMap: updates zoom and snapshots, sets up the projection, sorts features and
     * markers, renders into the host's display under lock, then copies the result into mapBuffer
     * and asks the view to relayout.
     */
    @Override
    public final void setMapWithRedraw(MapModel newMap, boolean redraw) {
        synchronized (lock) {
            int mapCoast = newMap.getAlpha();
            zoomLevel = mapScaler.offsetFor(mapCoast);
            // A flat map not in visible state leaves currentMap as it was; only targetMap and the
            // projection change.
            if (!newMap.isFlat() || newMap.isVisibleState()) {
                MapModel oldMap = newMap.snapshot();
                synchronized (lock) {
                    currentMap = oldMap;
                }
                if (displayComponent != null) {
                    displayComponent.setMap(currentMap);
                }
            }
            targetMap = newMap.snapshot();
            getProjection();
            int cellIndex = targetMap.getDetail();
            int cellOffset = targetMap.getLodLevel();
            // Offset 0 in visible state, otherwise the map's mode; the grid gets pixel offsets
            // only in enabled state.
            int mapOffset = targetMap.isVisibleState() ? 0 : targetMap.getMode();
            mapProjection.setLevel(getWidth());
            mapProjection.setBand(getMapHeight());
            mapProjection.setCell(cellIndex, cellOffset);
            mapProjection.setOffset(mapOffset);
            mapProjection.setDepth(targetMap.getAlpha());
            mapProjection.centerX = 0;
            mapProjection.centerY = 0;
            mapProjection.setGrid(targetMap.getWeight(),
                    (targetMap.isEnabledState()) ? MapRenderTask.pixelOffsets : null);
            // Key panning anchor: horizontal center and a vertical point at (20 - weight) / 20 of
            // the view height, so height 300 and weight 5 give 225.
            lastPosX = mapProjection.viewSize.width >> 1;
            lastPosY = mapProjection.viewSize.height * (20 - targetMap.getWeight()) / 20;
            canAnimate = canAnimate & viewHost.isOnlineMode();
            // start hands unlocked features back to the pool before the vectors are refilled.
            start();
            pointFeatures.removeAllElements();
            lineFeatures.removeAllElements();
            allFeatures.removeAllElements();
            labelFeatures.removeAllElements();
            synchronized (lock) {
                mapOverlays.removeAllElements();
                layerOverlays.removeAllElements();
                bottomMargin = newMap.getMarginBottom();
                title = newMap.getTitle();
                speedLimit = newMap.getKind();
                messageRow = newMap.getCount();
                messageCol = newMap.getSize();
                labelsDrawn = false;
                // Routing by pixel size code: 2, 10, 12, 23 and 25 go only to pointFeatures, 18
                // only to lineFeatures, 19 incidents to allFeatures only when they pass the
                // toggles, the host's visibility check and matches against the projection, and 21
                // and every other code to allFeatures.
                for (int i = 0; i < newMap.getStyle().size(); i++) {
                    Feature feat = (Feature) newMap.getStyle().getItem(i);
                    switch (feat.getPixelSize()) {
                        case 2:
                        case 10:
                        case 12:
                        case 23:
                        case 25:
                            pointFeatures.addElement(feat);
                            continue;
                        case 18:
                            lineFeatures.addElement(feat);
                            continue;
                        case 19: {
                            TrafficIncident incident = (TrafficIncident) feat;
                            if (incident.accepts(newMap.getToggles())
                                    && viewHost.isTrafficVisible(incident)
                                    && incident.matches(handlePool, mapScaler, mapProjection,
                                    newMap.isEnabledState())) {
                                break;
                            }
                            continue;
                        }
                        case 21: {
                            if (preferences != null) {
                                preferences.getValue((short) 1);
                            }
                            getMapHeight();
                            getWidth();
                            break;
                        }
                        default:
                            break;
                    }
                    allFeatures.addElement(feat);
                }
                // Markers with code 31 become click layers; other FeatureMarker markers go to
                // mapOverlays.
                Vector layers = newMap.getMarkers();
                if (layers != null) {
                    for (int i = 0; i < layers.size(); i++) {
                        FeatureRenderer layer = (FeatureRenderer) layers.elementAt(i);
                        if (layer.getPixelSize() == 31) {
                            layerOverlays.addElement(layer);
                        } else if (layer instanceof FeatureMarker) {
                            mapOverlays.addElement(layer);
                        }
                    }
                }
                // Only the first two columns of each tile index row are kept.
                int[][] setup = newMap.getTileIndex();
                if (setup != null && setup.length > 0) {
                    iconPositions = new int[setup.length][2];
                    for (int i = 0; i < setup.length; i++) {
                        iconPositions[i][0] = setup[i][0];
                        iconPositions[i][1] = setup[i][1];
                    }
                } else {
                    iconPositions = null;
                }
                Event[] e = newMap.getEvents();
                if (e != null && e.length > 0) {
                    events = new Event[e.length];
                    System.arraycopy(e, 0, events, 0, e.length);
                } else {
                    events = null;
                }
                if (!false) {
                    mapReady = true;
                }
            }
            newMap.refresh();
            if (viewHost.getDisplay() != null) {
                Graphics offscreenGraphics = viewHost.getDisplay().getGraphics();
                if (offscreenGraphics != null) {
                    LinePainter.pointCount = 0;
                    synchronized (lock) {
                        // Labels get the advanced drawing flag with no current map or in enabled
                        // state.
                        boolean advancedLabels = (currentMap == null
                                || currentMap.isEnabledState());
                        boolean useRotation = false;
                        // Pan only when the current map is flat and keeps the target's alpha: the
                        // current map's own center is projected with the new projection, and the
                        // pan moves it back to the screen anchor.
                        if (currentMap != null && targetMap != null && currentMap
                                .getAlpha() == targetMap.getAlpha() && currentMap.isFlat()) {
                            int[] offsets = new int[]{MapScaleUtil.levelIndexOf(currentMap.getDetail()),
                                    MapScaleUtil.toMapUnits(currentMap.getLodLevel())};
                            mapProjection.findValue(offsets, 0, currentMap.isEnabledState());
                            if (currentMap.isEnabledState()) {
                                // Enabled state: the offset from the anchor at (20 - weight) / 20
                                // of the height is rotated by the map's mode angle with sin and
                                // cos and scaled through zoomForScale.
                                int orgX = getWidth() / 2;
                                int orgY =
                                        getMapHeight() * (20 - currentMap.getWeight()) / 20;
                                int angle = currentMap.getMode();
                                offsets[0] = offsets[0] - orgX;
                                offsets[1] = offsets[1] - orgY;
                                int xa =
                                        mapScaler.zoomForScale((long) (offsets[0] * MapViewMatrix.sinDegrees(angle)));
                                int ya =
                                        mapScaler.zoomForScale((long) (offsets[1] * MapViewMatrix.cosDegrees(angle)));
                                int xb =
                                        mapScaler.zoomForScale((long) (offsets[1] * MapViewMatrix.sinDegrees(angle)));
                                int yb =
                                        mapScaler.zoomForScale((long) (offsets[0] * MapViewMatrix.cosDegrees(angle)));
                                panX = -(xa + ya);
                                panY = -(xb - yb);
                            } else {
                                // Plain difference otherwise: width 240 and a projected x of 100
                                // give panX = 120 - 100 = 20.
                                panX = getWidth() / 2 - offsets[0];
                                panY = getMapHeight() * (20 - currentMap.getWeight()) / 20 - offsets[1];
                            }
                            useRotation = true;
                        }
                        offscreenGraphics.clipRect(0, 0, getWidth(), getHeight());
                        boolean disableRotation = currentMap != null && currentMap
                                .isEnabledState();
                        applyPan(offscreenGraphics, useRotation);
                        // Point features are drawn first, under everything else, in two passes.
                        drawFeatures(offscreenGraphics, pointFeatures, true, disableRotation);
                        // The selection is rebuilt on each render; here only for non-flat maps,
                        // while the label pass below may pick one otherwise.
                        selectedFeature = null;
                        if (currentMap != null && !currentMap.isFlat()) {
                            selectNearestFeature(allFeatures);
                        }
                        for (int i = 0; i < allFeatures.size(); i++) {
                            Feature feat = (Feature) allFeatures.elementAt(i);
                            if (feat.getPixelSize() == 19) {
                                int stateIndex =
                                        ((TrafficIncident) feat).getIndex();
                                // Incidents with index 7 or 8 are not drawn on a loaded map.
                                if (currentMap != null && currentMap.isLoaded() && (stateIndex
                                        == 8 || stateIndex == 7)) {
                                    continue;
                                }
                            }
                            // Features with code 21 get the pan applied a second time around their
                            // own draw call, on top of the outer translation.
                            applyPan(offscreenGraphics, useRotation && feat
                                    .getPixelSize() == 21);
                            commHandler.drawFeature(offscreenGraphics, feat, zoomLevel,
                                    disableRotation);
                            undoPan(offscreenGraphics, useRotation && feat
                                    .getPixelSize() == 21);
                        }
                        undoPan(offscreenGraphics, useRotation);
                        System.currentTimeMillis();
                        LinePainter.pointCount = 0;
                        if (!labelsDrawn) {
                            // Bottom strip: icon 0xc8 or 0xc9 tiled across the width; hrepeats is
                            // the ceiling of width over tile width, so width 240 and a 50 pixel
                            // tile give 239 / 50 + 1 = 5. top is 0 when the margin exceeds the
                            // tile height and negative otherwise, shifting the tile up; the inner
                            // loop draws one row.
                            iconId = (((MapGeometry) mapScaler).isCompactMode())
                                    ? 0xc8 : 0xc9;
                            Display2 icon = themeManager.createDisplay(iconId, 0, resources);
                            if (icon != null && bottomMargin > 0 && icon.getWidth() > 0 && icon
                                    .getHeight() > 0) {
                                int hrepeats = (getWidth() - 1) / icon.getWidth() + 1;
                                icon.getHeight();
                                int top = bottomMargin - icon.getHeight() > 0 ? 0 : bottomMargin - icon.getHeight();
                                int i = 0;
                                while (i < hrepeats) {
                                    int x = icon.getWidth() * i;
                                    int j = 0;
                                    while (j <= 0) {
                                        offscreenGraphics.drawImage(icon, x, icon.getHeight() * j + top, 20);
                                        j++;
                                    }
                                    i++;
                                }
                            }
                        }
                        ResourceStore res = themeManager.getResources();
                        String caption;
                        // Caption: the title, else resource string 1024 with the speed limit, else
                        // nothing.
                        if (title != null && title.length() > 0) {
                            caption = title;
                        } else if (speedLimit > 0) {
                            caption = res.getString(1024) + " - " + (int) speedLimit;
                        } else {
                            caption = "";
                        }
                        if (null != caption && caption.length() > 0) {
                            displayComponent.matches(offscreenGraphics, caption);
                        }
                        if (messageRow > 0) {
                            displayComponent
                                    .scrollTo(offscreenGraphics, messageCol, messageRow);
                        }
                        if (!this.labelsDrawn && !labelFeatures.isEmpty()) {
                            applyPan(offscreenGraphics, useRotation);
                            Vector labels = drawFeatures(offscreenGraphics, labelFeatures, false,
                                    advancedLabels);
                            // Labels can supply the selection only on a map that is not loaded,
                            // when nothing is selected yet and no pan is in effect.
                            if (currentMap != null && !currentMap.isLoaded() && selectedFeature
                                    == null && (!useRotation || panX == 0 && panY == 0)) {
                                selectNearestFeature(labels);
                            }
                            undoPan(offscreenGraphics, useRotation);
                        }
                        if (!labelsDrawn && iconPositions != null) {
                            drawIconOverlays(offscreenGraphics);
                        }
                        if (currentMap != null) {
                            // Center icon: 0x15d for a dirty map, 0x15c for a selected one, 0xed
                            // for a selected-state map with no selection and no pending recenter.
                            if (currentMap.isDirty()) {
                                drawCenteredIcon(offscreenGraphics, 0x15d);
                            } else if (currentMap.isSelected()) {
                                drawCenteredIcon(offscreenGraphics, 0x15c);
                            } else if (!recenterPending && currentMap
                                    .isSelectedState() && selectedFeature == null) {
                                drawCenteredIcon(offscreenGraphics, 0xed);
                            }
                        }
                        if (!labelsDrawn) {
                            // The selection is drawn again on top with its callout, and its point
                            // becomes the anchor that selectNearestFeature checks next time; an
                            // incident on a map that is not loaded also needs canInteract. Without
                            // a selection, the host's callout appears when detail equals
                            // getMinZoom and level of detail equals getMaxZoom.
                            if (selectedFeature != null && (currentMap == null || currentMap
                                    .isLoaded() || canInteract() || !(selectedFeature instanceof TrafficIncident))) {
                                commHandler
                                        .setAnchorPoint(selectedFeature.getIndices()[0], selectedFeature
                                                .getIndices()[1]);
                                applyPan(offscreenGraphics, useRotation);
                                commHandler
                                        .drawFeature(offscreenGraphics, selectedFeature, zoomLevel, advancedLabels);
                                commHandler.drawCallout(selectedFeature, offscreenGraphics);
                                undoPan(offscreenGraphics, useRotation);
                            } else if (currentMap != null && currentMap
                                    .getDetail() == currentMap.getMinZoom() && currentMap
                                    .getLodLevel() == currentMap.getMaxZoom()) {
                                commHandler.drawCallout(viewHost.getCallout(), offscreenGraphics);
                            }
                        }
                        offscreenGraphics.resetClip();
                    }
                }
                // The buffer is recreated whenever its size differs from the host display, after
                // calling refresh on the old one, filled with the getMaxStep color, and then
                // overwritten with the host display at anchor 20.
                if (mapBuffer == null || mapBuffer.getWidth() != viewHost.getDisplay()
                        .getWidth() || mapBuffer.getHeight() != viewHost.getDisplay().getHeight()) {
                    if (mapBuffer != null) {
                        mapBuffer.refresh();
                    }
                    mapBuffer =
                            themeManager.createImage(viewHost.getDisplay().getWidth(), viewHost
                                    .getDisplay().getHeight());
                    int cc = mapScaler.getMaxStep();
                    mapBuffer.getGraphics().setColor(cc);
                    mapBuffer.getGraphics().fillRect(0, 0, getWidth(), getHeight());
                }
                if (null != mapBuffer) {
                    mapBuffer.getGraphics()
                            .drawImage(viewHost.getDisplay(), 0, 0, 20);
                }
            }
            refreshLayout();
        }
    }

    @Override
    public final void addOverlay(MapOverlayView listener) {
        this.mapListener = listener;
    }

    /**
     * Paints the last rendered frame and the current map's markers into target, under lock and
     * only once the view has a size. mapBuffer is created if missing and filled with the
     * getMaxStep color, so a blank frame shows before any render. Each visible marker gets its
     * color and margin converted through mapScaler, projected by the host's map loader and written
     * back as opacity and margin; every marker is then rendered, with a locked map's priority as
     * height. An exception from one marker is caught so the rest still draw.
     */
    @Override
    public final void attachCanvas(Graphics target) {
        synchronized (lock) {
            if (getWidth() > 0 && getHeight() > 0) {
                if (mapBuffer == null) {
                    mapBuffer = themeManager.createImage(getWidth(), getHeight());
                    if (mapBuffer != null) {
                        int zv = mapScaler.getMaxStep();
                        if (mapBuffer.getGraphics() != null) {
                            mapBuffer.getGraphics().setColor(zv);
                            mapBuffer.getGraphics()
                                    .fillRect(0, 0, getWidth(), getHeight());
                        }
                    }
                }
                if (mapBuffer != null) {
                    target.drawImage(mapBuffer, 0, 0, 20);
                }
                if (currentMap != null && currentMap.getMarkers() != null && currentMap.getMarkers().size() > 0) {
                    Vector overlays = currentMap.getMarkers();
                    // This local shadows the field: markers are placed with the host's map loader,
                    // not with this view's projection.
                    MapGrid mapProjection = viewHost.getMapLoader();
                    int[] offsets = new int[2];
                    for (int i = 0; i < overlays.size(); i++) {
                        FeatureRenderer layer = (FeatureRenderer) overlays.elementAt(i);
                        if (layer.isVisible()) {
                            offsets[0] = mapScaler.minStepFor(layer.getColor());
                            offsets[1] = mapScaler.defaultStepFor(layer.getMargin());
                            mapProjection.findValue(offsets, 0, currentMap.isEnabledState());
                            layer.setOpacity(offsets[0]);
                            layer.setMargin(offsets[1]);
                        }
                        try {
                            if (currentMap.isLocked()) {
                                layer.render(target, getWidth(), currentMap.getPriority());
                            } else {
                                layer.render(target, getWidth(), getHeight());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void setViewport(Viewport displayComponent) {
        this.displayComponent = displayComponent;
    }

    /**
     * Routes one event: click-filter layers get it first, newest first, and otherwise handleInput
     * decides. A touch-down sets touchPressed; a layer accepting it swaps that to touchReleased,
     * so the map does not pan on the following drags while the release still reaches the layers.
     * Releases skip the layers when neither flag is set, and both flags clear after the release.
     * Type 52 events go straight to handleInput.
     */
    @Override
    public final boolean handleEvent(InputEvent evt) {
        if (evt.getType() == 11 && evt.getEventType() == 1) {
            touchPressed = true;
            touchReleased = false;
        }
        boolean handled = false;
        synchronized (lock) {
            if (evt.getType() != 52) {
                for (int i = layerOverlays.size() - 1; i >= 0 && (touchPressed || touchReleased || evt
                        .getType() != 11 || evt.getEventType() != 3); i--) {
                    Object overlay = layerOverlays.elementAt(i);
                    if (overlay instanceof ClickFilter && ((ClickFilter) overlay).accepts(evt)) {
                        if (evt.getType() == 11 && evt.getEventType() == 1) {
                            touchPressed = false;
                            touchReleased = true;
                        }
                        if (overlay instanceof MovingMapButton) {
                            // A moving-map button taking the event also requests a relayout.
                            refreshLayout();
                        }
                        handled = true;
                        break;
                    }
                }
            }
        }
        if (!handled) {
            // handleInput takes the lock itself; a map move flagged there is reported once to the
            // listener.
            handled = handleInput(evt);
            if (dragging) {
                dragging = false;
                mapListener.onMapDragged();
            }
        }

        if (evt.getType() == 11 && evt.getEventType() == 3) {
            touchPressed = false;
            touchReleased = false;
        }
        return handled;
    }

    /**
     * Only stores the flag that isShown returns.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        redrawRequested = enabled;
    }

    /**
     * Resets to the no-map state: hands features back to the pool, clears maps, captions and
     * selection, installs defaultListener, revalidates the view and drops both offscreen buffers
     * after calling refresh on them, so they are rebuilt at the next size. canInteract stays false
     * until the next setMapWithRedraw.
     */
    @Override
    public final void update() {
        synchronized (lock) {
            start();
            mapReady = false;
            labelsDrawn = false;
            mapListener = defaultListener;
            currentMap = null;
            bottomMargin = 0;
            title = "";
            speedLimit = 0;
            messageRow = 0;
            // visibleFlag becomes rotateDefault only when night mode is on.
            setVisible(rotateDefault);
            selectedFeature = null;
            targetMap = null;
            if (displayComponent != null) {
                displayComponent.revalidate();
            }
            if (null != mapBuffer) {
                mapBuffer.refresh();
                mapBuffer = null;
            }
            if (overlayBuffer != null) {
                overlayBuffer.refresh();
                overlayBuffer = null;
            }
        }
    }

    @Override
    public final boolean isShown() {
        return redrawRequested;
    }

    /**
     * The view's getScrollOffset serves as width; 0 without a view, which makes attachCanvas and
     * getOverlayBuffer do nothing.
     */
    @Override
    public final int getWidth() {
        return displayComponent != null ? displayComponent.getScrollOffset() : 0;
    }

    @Override
    public final boolean isLoading() {
        return visibleFlag;
    }

    /**
     * Stored as false unless MapConfig.nightMode is on.
     */
    @Override
    public final void setVisible(boolean visible) {
        this.visibleFlag = visible && MapConfig.nightMode;
    }

    /**
     * The view's getZoom serves as height; 0 without a view.
     */
    @Override
    public final int getHeight() {
        return displayComponent != null ? displayComponent.getZoom() : 0;
    }

    /**
     * Steps the zoom in by one level, subject to the adjustZoom throttle; onPause steps it out the
     * same way.
     */
    @Override
    public final void onResume() {
        adjustZoom(true);
    }

    @Override
    public final void onPause() {
        adjustZoom(false);
    }

    /**
     * The current selection, null when nothing is selected.
     */
    @Override
    public final RoadFeature getFeatures() {
        return selectedFeature;
    }

    @Override
    public final Connection getCommChannel() {
        return commHandler;
    }

    /**
     * Hands unlocked features back to the pool and empties all four feature vectors.
     */
    @Override
    public final void start() {
        synchronized (lock) {
            clearFeatures(pointFeatures);
            clearFeatures(lineFeatures);
            clearFeatures(allFeatures);
            clearFeatures(labelFeatures);
        }
    }

    /**
     * Disables the current map if there is one; the buffered frame is left as it is.
     */
    @Override
    public final void stop() {
        if (currentMap != null) {
            currentMap.setEnabled(false);
        }
    }

    /**
     * The markers of the shown map, which attachCanvas draws over it. Without a map, an empty list.
     */
    @Override
    public final Vector getBreadcrumbLayer() {
        // Without a map a new empty Vector is returned on each call, so additions to it have no
        // effect on the view.
        synchronized (lock) {
            return currentMap != null ? currentMap.getMarkers() : new Vector();
        }
    }

    /**
     * Only stores the flag; isRouteVisible returns it.
     */
    @Override
    public final void setRouteVisible(boolean visible) {
        routeVisible = visible;
    }

    public final boolean isRouteVisible() {
        return routeVisible;
    }

    public final FeatureLabelRenderer getCommHandler() {
        return commHandler;
    }

    /**
     * Returns a view-sized buffer, recreating it when the view size is known and the buffer is
     * missing or sized differently; refresh is called on the old one first and the new one is
     * filled with the getMaxStep color. With a zero size the existing buffer, possibly null, is
     * returned.
     */
    public final Display2 getOverlayBuffer() {
        if (getWidth() > 0 && getHeight() > 0
                && (overlayBuffer == null || overlayBuffer.getWidth() != getWidth() || overlayBuffer
                .getHeight() != getHeight())) {
            if (overlayBuffer != null) {
                overlayBuffer.refresh();
            }
            overlayBuffer = themeManager.createImage(getWidth(), getHeight());
            int cc = mapScaler.getMaxStep();
            overlayBuffer.getGraphics().setColor(cc);
            overlayBuffer.getGraphics().fillRect(0, 0, getWidth(), getHeight());
        }
        return overlayBuffer;
    }
}

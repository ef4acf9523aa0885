/*
 * Drives a route summary flow with two views: id 20002 is a scrollable list of route steps under a
 * header giving destination, length and duration, and id 20016 is a map with a nav control that
 * steps through the route one turn at a time. Both read the route and current step from the
 * context, which is cast to RouteSummaryPresenter throughout, and write flags and the chosen step
 * back to it. On the map view, prepareRouteOverlay installs a RouteStopLabelDecoration in a map
 * layer and picks a zoom. updateRouteView later finds that layer through findRouteOverlay to
 * select or focus the current step, center the map and refresh the turn text and commands.
 * mapErrorCode and checkEvent turn input into action ids, findCachedView builds the menus and
 * dialogs for the negative view ids, and refresh removes the route layer entirely.
 */
package com.fenvovel.module.nav.routesummary;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.ui.Command;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.map.decoration.RouteStopLabelDecoration;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.module.nav.movingmap.MovingMapKeys;
import com.fenvovel.res.LocaleFormatter;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.MapLifecycle;
import com.fenvovel.sdk.framework.map.Viewport;
import com.fenvovel.sdk.framework.map.decoration.ConfigurableDecoration;
import com.fenvovel.sdk.framework.route.RouteCursor;
import com.fenvovel.sdk.framework.route.RouteLinkView;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;
import com.fenvovel.ui.uilite.nav.NavControl;
import com.fenvovel.ui.uilite.nav.NavControlFactory;
import com.fenvovel.ui.uilite.route.RouteSegmentItem;
import com.fenvovel.ui.uilite.route.RouteSegmentList;
import com.fenvovel.ui.uilite.route.RouteFactory;

import java.util.Vector;

public class RouteSummaryPage extends UiFlow implements Task, RouteSummaryKeys, MapLifecycle {
    // string ids indexed by the turn type of the current step
    private static int[] messageIds = new int[]{8103, 8115, 8113, 8111, 8116, 8110, 8112, 8114, -8, -8, 8104, 8104,
            8105, 8105, 8107, 8107, 8103, 8100, 8100, 8100, 8108, 8106, -22, -23, -24, -25, 8101, 8102};
    /**
     * altButtonIds and altLabelIds are paired by index: entry i is an action id and the string id
     * of its label, and both go to createMenuItemsById for menu 12004.
     */
    private static final int[] altButtonIds = new int[]{19131, 19132};
    private static final int[] altLabelIds = new int[]{34, 12005};
    /**
     * toggleIds and mapToggleIds both pair with labelIds and differ only in the first action,
     * 19102 versus 19104; mapErrorCode returns that same first action on a -7 error from the menu
     * built with each array.
     */
    private static final int[] toggleIds = new int[]{19102, 3};
    private static final int[] labelIds = new int[]{32, 33};
    private static final int[] mapToggleIds = new int[]{19104, 3};
    /**
     * Commands last installed on the current screen: buildTopButtons fills it for the map view and
     * buildBottomButtons for the list view.
     */
    protected UiComponent[] menuItems;
    /**
     * Within this class it is only written by createRouteScreen, which resets it to 0 while
     * navigating and leaves it unchanged otherwise.
     */
    protected int startIndex;
    /**
     * Built lazily by getRouteList; set to null wherever the list view must be rebuilt with a
     * fresh list instead of adding items to the old one.
     */
    protected RouteSegmentList routeList;
    /**
     * Map point of the current step, set by updateRouteView and reused by pause and release; both
     * stay 0 until updateRouteView has run once.
     */
    private int pointX;
    private int pointY;
    private int routeIndex = 0;
    private RouteFactory routeModel;
    private NavControlFactory navController;
    /**
     * The constructor's toolkit, cast to UiFactory.
     */
    protected UiFactory widgetFactory;
    protected UiWidgetFactory widgetBuilder;

    /**
     * The toolkit is cast to UiFactory here, so a toolkit that does not implement UiFactory makes
     * construction fail with a ClassCastException.
     */
    public RouteSummaryPage(AudioHost audioHost, Toolkit tk, NavControlFactory ncFactory, RouteFactory rtlFactory) {
        super(audioHost, tk);
        this.routeModel = rtlFactory;
        this.navController = ncFactory;
        this.widgetFactory = (UiFactory) tk;
        this.widgetBuilder = UiWidgetFactory.getInstance();
    }

    /**
     * Brings the map view in line with the current step. It does nothing unless the model's first
     * child is a NavControl. When the route changed, it swaps in a freshly prepared map screen. It
     * then selects or focuses the step in the route decoration, centers the map, rebuilds the step
     * commands and pushes the turn text to the nav control. Finally it queues this page as a job
     * on thread 8.
     */
    private void updateRouteView(Model model) {
        if (model == null || model.getCurrent().getChildCount() == 0) {
            return;
        }
        Component curComp = model.getCurrent().getChild(0);
        if (!(curComp instanceof NavControl)) {
            return;
        }
        // Child 1 is replaced only when it is a MapViewScreen; prepareRouteOverlay rebuilds the
        // decoration for the new route, and the new screen goes back in at the same index so the
        // child order is unchanged.
        if (context.isSet(routeChangedKey)) {
            Container navContainer = (Container) curComp;
            Component tmpComp = navContainer.getChild(1);
            if (tmpComp != null && tmpComp instanceof MapViewScreen) {
                navContainer.removeChild(1);
                MapViewScreen mScreen = prepareRouteOverlay();
                mScreen.setPreferredHeight(Integer.MAX_VALUE);
                navContainer.insertChild(1, mScreen);
                mScreen.getMapView().setZoom(0);
            }
        }
        AppContext.getInstance().getMapControl().setRoutePoints((Vector) null);
        RouteProgress pathResult = ((RouteSummaryPresenter) context).getRouteProgress();
        MapViewScreen mapView = AppContext.getInstance().getMapControl();
        mapView.recenter();
        RouteResult result = pathResult.route;
        RouteCursor cursor = new RouteCursor(result);
        MapEngine mapEngine = mapView.getMapView();
        int zoom = mapEngine.getZoom();
        MapController overlay = findRouteOverlay();
        if (overlay == null) {
            AppContext.getInstance();
            // A layer created here holds no ConfigurableDecoration, so the loop below finds
            // nothing, routeSet stays false and the map is centered on the computed point instead.
            overlay = (MapController) AppContext.getMapSdk().createLayer(4, mapEngine);
            mapEngine.attachComponent(overlay);
        }
        mapView.setTrafficVisible(false);
        // The decoration is addressed one step behind the progress index: progress stepIndex 3
        // selects decoration step 2, and the center comes from the start of cursor link 3.
        int stepIndex = pathResult.stepIndex - 1;
        boolean routeSet = false;
        for (int i = 0; i < overlay.getCount(); i++) {
            Object deco = overlay.getDecorationAt(i);
            if (deco instanceof ConfigurableDecoration) {
                mapView.setCenterAndZoom(-1, -1, 0);
                ConfigurableDecoration rtDeco = (ConfigurableDecoration) deco;
                // Only the first ConfigurableDecoration found is used, because the loop breaks
                // right after it.
                if (context.isSet(routeSelectedKey)) {
                    rtDeco.focusStep(stepIndex, zoom);
                } else {
                    rtDeco.selectStep(stepIndex, zoom);
                }
                routeSet = true;
                break;
            }
        }
        // center on the start of the next step, or on the end of the route for the last one
        if (stepIndex < cursor.getRouteCount() - 1) {
            // When progress stepIndex is 0, stepIndex is -1 and this branch reads the first node
            // of link 0, provided the cursor has more than zero links.
            RouteLinkView link = cursor.getLinkAt(stepIndex + 1).getLink(0);
            pointX = link.getNodeCountAt(0);
            pointY = link.getLinkWidthAt(0);
        } else {
            RouteLinkView link = cursor.getLinkAt(stepIndex).getLink(cursor.getLinkAt(stepIndex).getLinkCount() - 1);
            pointX = link.getNodeCountAt(link.getNodeCount() - 1);
            pointY = link.getLinkWidthAt(link.getNodeCount() - 1);
        }
        // The explicit centering is skipped only when a decoration was found and given focusStep.
        if (!routeSet || !context.isSet(routeSelectedKey)) {
            mapView.setCenterAndZoom(pointX, pointY, 0);
        }
        // The selected flag is consumed here, so the next update of this view goes through
        // selectStep and recenters unless the flag is set again.
        context.removeKey(routeSelectedKey);
        // The commands are rebuilt on each update because the next and previous buttons depend on
        // where the current step sits in the route.
        menuItems = buildTopButtons();
        model.getCurrent().setCommands(menuItems, 0);
        NavControl container = (NavControl) curComp;
        Stop dest = (Stop) context.get(destinationKey);
        RouteProgress data = ((RouteSummaryPresenter) context).getRouteProgress();
        int total = data.getStepCount();
        // Despite its name, eta holds the formatted turn distance; for example, string 2000
        // followed by a space and the formatted distance gives the title.
        String eta = getResources().formatDistance((long) data.getTurnDistance());
        String title = getString(2000) + " " + eta;
        int messageAID = -1;
        int messageID = data.getTurnType();
        String turnDetails = null;
        // On the last step the text is the destination's formatted stop; every other step shows
        // its street name.
        if (data.isCurrent(total - 1)) {
            turnDetails = getResources().formatStop(dest);
        } else {
            turnDetails = data.getStreetName();
        }
        // For example, turn type 0 gives 8103, turn type 8 gives -8 and so 8109, and turn type 30
        // is out of range and also ends at 8109.
        if (messageID >= 0 && messageID < messageIds.length) {
            messageAID = messageIds[messageID];
        }
        messageAID = messageAID < 0 ? 8109 : messageAID;
        container.update(total, data.stepIndex, getString(messageAID), title, turnDetails);
        AppContext.getInstance().getMapControl().showStep(data.stepIndex, total);
        ThreadRegistry.getThread(8).start();
        ThreadRegistry.getThread(8).addJob(this);
    }

    /**
     * Static, so it can run without a page instance. Only the first layer that findRouteOverlay
     * returns is hidden, cleared and detached; the rest of the body resets the map control's route
     * points, drawn route, markers, highlights and overlays, then forces a repaint.
     */
    public static void clearRouteDecorations() {
        MapViewScreen mapView = AppContext.getInstance().getMapControl();
        MapEngine mapEngine = mapView.getMapView();
        MapController overlay = findRouteOverlay();
        if (overlay != null) {
            overlay.hide();
            overlay.clear();
            mapEngine.detachComponent(overlay);
        }
        mapView.setRoutePoints((Vector) null);
        mapView.drawRoute(null, -1, -1, -1, 0);
        mapEngine.clearMarkers();
        mapEngine.clearHighlights();
        mapEngine.invalidate();
        mapView.resetOverlays();
        mapView.repaint();
    }

    /**
     * Walks the engine's components, using getState() as their count, and returns the first
     * MapController that holds at least one ConfigurableDecoration, or null. A layer with no such
     * decoration is never returned, even if this class created it.
     */
    private static MapController findRouteOverlay() {
        MapEngine mapEngine = AppContext.getInstance().getMapControl().getMapView();
        for (int i = 0; i < mapEngine.getState(); i++) {
            MapComponent layer = mapEngine.getComponent(i);
            if (layer instanceof MapController) {
                MapController overlay = (MapController) layer;
                for (int j = 0; j < overlay.getCount(); j++) {
                    if (overlay.getDecorationAt(j) instanceof ConfigurableDecoration) {
                        return overlay;
                    }
                }
            }
        }
        return null;
    }

    /**
     * When the route is null, the shared map control is returned untouched. Otherwise it ensures a
     * route layer at component index 2, replaces its decorations with a new
     * RouteStopLabelDecoration for the origin and destination, and centers on the cursor's center.
     * It also picks a zoom from the cursor and raises it by one when a start or end marker would
     * not fit on screen. The zoom is applied only if keepZoomKey is not set.
     */
    private MapViewScreen prepareRouteOverlay() {
        RouteProgress pathResult = ((RouteSummaryPresenter) context).getRouteProgress();
        MapViewScreen mapView = AppContext.getInstance().getMapControl();
        RouteResult result = pathResult.route;
        if (result != null) {
            RouteCursor cursor = new RouteCursor(result);
            MapEngine mapEngine = mapView.getMapView();
            MapController overlay = findRouteOverlay();
            if (findRouteOverlay() == null) {
                AppContext.getInstance();
                overlay = (MapController) AppContext.getMapSdk().createLayer(4, mapEngine);
                mapEngine.attachComponentAt(overlay, 2);
            }
            overlay.clear();
            AppContext.getInstance();
            Stop origin = (Stop) context.get(originKey);
            Stop dest = (Stop) context.get(destinationKey);
            ConfigurableDecoration rtDeco = new RouteStopLabelDecoration(mapEngine, this, cursor, origin, dest);
            rtDeco.setMode(0);
            overlay.addDecoration(rtDeco);
            mapView.setTrafficVisible(false);
            int cx = cursor.getCenterY();
            int cy = cursor.getCenterX();
            int zoom = cursor.findIndex(cx, cy, mapEngine);
            mapEngine.setCenter(cx, cy);
            // The origin and destination marker images are loaded only for their sizes, which set
            // the margins in the fit test below.
            Display2 originComp = uiContainer.getImage(261, 0, uiContainer.getDensity());
            Display2 destComp = uiContainer.getImage(260, 0, uiContainer.getDensity());
            int screenWidth = AppContext.getInstance().getMapControl().getMapView().getViewSize().getWidth();
            // The usable height excludes the status bar.
            int screenHeight = ScreenHolder.getInstance().getHeight() - ScreenHolder.getInstance().getStatusBarHeight();
            // The start point is the first node of the first edge; with no first edge, left and
            // bottom both stay 0.
            RouteEdge firstEdge = result.getSegment(0).getSegment(0);
            int left = 0;
            int bottom;
            if (firstEdge != null) {
                left = firstEdge.getX(0);
                bottom = firstEdge.getY(0);
            } else {
                bottom = 0;
            }
            int right = 0;
            // The end point is the last node of the last edge in the last segment; with no such
            // edge, right and top stay 0.
            RouteInfo2 segment = result.getSegment(result.getSegmentCount() - 1);
            RouteEdge lastEdge = segment.getSegment(segment.getLinkIdCount() - 1);
            int top;
            if (lastEdge != null) {
                right = lastEdge.getX(lastEdge.getSize() - 1);
                top = lastEdge.getY(lastEdge.getSize() - 1);
                // keep the end marker apart from the start marker when they nearly overlap
                if (Math.abs(left - right) < 10 && Math.abs(bottom - top) < 10) {
                    // For example, a start at (1000, 2000) and an end at (1005, 2003) differ by 5
                    // and 3, both under 10, so the end is moved to (1020, 2018).
                    right += 15;
                    top += 15;
                }
            } else {
                top = 0;
            }
            // Each x value goes through mercatorToLatitude and each y value through
            // degreesToPixel; the viewport then takes lcy as its origin X and lcx as its origin Y,
            // and the start marker is tested at (lLeftX, lTop).
            int lTop = TileMath.mercatorToLatitude(left);
            int lLeftX = TileMath.degreesToPixel(bottom);
            int lBottom = TileMath.mercatorToLatitude(right);
            int lRightX = TileMath.degreesToPixel(top);
            int lcx = TileMath.mercatorToLatitude(cx);
            int lcy = TileMath.degreesToPixel(cy);
            AppContext.getInstance();
            Viewport viewport = AppContext.getMapSdk().getViewport();
            viewport.setOriginX(lcy);
            viewport.setOriginY(lcx);
            viewport.setWidth(screenWidth);
            viewport.setHeight(screenHeight);
            viewport.setZoom(zoom);
            // zoom out one level if either marker would fall outside the visible area
            int[] points = {viewport.toScreenX(lLeftX), viewport.toScreenY(lTop)};
            // A marker fits when its screen x lies between 10 and the screen width minus the
            // marker width, and its y between the marker height plus 5 and the screen height minus
            // 5. For a 480-pixel width and a 40-pixel marker, x must be 10 to 440. The end marker
            // is tested only if the start marker fits, so the zoom rises by one level at most.
            if (points[0] >= 10 && points[0] <= screenWidth - originComp.getWidth() && points[1] <= screenHeight - 5
                    && points[1] >= originComp.getHeight() + 5) {
                int[] destPoints = {viewport.toScreenX(lRightX), viewport.toScreenY(lBottom)};
                if (destPoints[0] < 10 || destPoints[0] > screenWidth - destComp.getWidth() || destPoints[1] > screenHeight - 5
                        || destPoints[1] < destComp.getHeight() + 5) {
                    zoom++;
                }
            } else {
                zoom++;
            }
            // The zoom is capped at the engine's maximum, so the extra level is lost when the
            // cursor already chose the maximum.
            if (zoom > mapEngine.getMaxZoom()) {
                zoom = mapEngine.getMaxZoom();
            }
            // With keepZoomKey set, the center still moves but the current zoom stays.
            if (!context.isSet(keepZoomKey)) {
                mapEngine.setZoom(zoom);
            }
        }
        return mapView;
    }

    @Override
    public final void refresh() {
        // The base refresh runs first, then the route layer and all drawn route state are removed
        // from the shared map.
        super.refresh();
        clearRouteDecorations();
    }

    @Override
    public final void pause() {
        // Recenters on the last step point at zoom level 0.
        AppContext.getInstance().getMapControl().setCenterAndZoom(pointX, pointY, 0);
    }

    /**
     * Builds the menu, dialog or item for each negative view id and returns null for any other id.
     * The three map toggle menus take their title from string 5045 while navigating and from 5017
     * otherwise.
     */
    @Override
    protected final Focusable findCachedView(int id) {
        switch (id) {
            case -2147467618:
                return UiWidgetFactory.getInstance().createTitledItemById(20078, 2, 7, this).toView();
            case -2147463644:
                return widgetBuilder.createMenuItemsById(((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING) ? 5045 : 5017, toggleIds, labelIds, 3, this).toView();
            case -2147463643:
                return widgetBuilder.createMenuItemsById(((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING) ? 5045 : 5017, mapToggleIds, labelIds, 3, this).toView();
            // The destination item shows the stop's name, or, without a name, its label when that
            // differs from the street. The second line is the street followed by a comma and then
            // the city. For example, an empty name, label "Oak St 5", street "Oak St" and city
            // "Ashford" give "Oak St 5" over "Oak St, Ashford"; with no street, the second line is
            // a space followed by the city.
            case -2147463636: {
                SelectableItem item = widgetFactory.createSelectableItem(0, getString(5002), this);
                String primaryLabel = "";
                String secondaryLabel = "";
                Object object = context.get(FlowConstants.DESTINATION);
                if (object instanceof Stop) {
                    Stop stop = (Stop) object;
                    String name = stop.getName();
                    String location = stop.getLabel();
                    String street = stop.getStreet();
                    String city = stop.getCity();
                    if (name != null && name.length() != 0) {
                        primaryLabel = name;
                    } else if (location != null && location.length() != 0 && !location.equals(street)) {
                        primaryLabel = location;
                    }
                    if (street != null && street.length() != 0) {
                        secondaryLabel = street + ",";
                    }
                    if (city != null && city.length() != 0) {
                        secondaryLabel = secondaryLabel + " " + city;
                    }
                }
                item.setTitle(primaryLabel);
                item.setSubtitle(secondaryLabel);
                widgetFactory.getFont(8);
                item.setImage(widgetFactory.getIconImage(0));
                int selected = context.getIntOrMinusOne(selectedItemKey);
                // An unset index, read as -1, selects item 0.
                item.setSelectedIndex(selected < 0 ? 0 : selected);
                boolean isProg = context.isSet(editRouteKey);
                // The right command is 19111, or 19110 when editRouteKey is set, which is then the
                // same id as the left command added just below.
                Command right = widgetFactory.createCommand(isProg ? 19110 : 19111, "Edit Route", 4, 1);
                item.addCommand(widgetFactory.createCommand(19110, getString(2), 3, 2));
                item.addCommand(right);
                return item.build();
            }
            case -2147463634:
                return createConfirmDialog();
            case -2147463631:
                return null;
            case -2147463630: {
                SelectableItem box = UiWidgetFactory.createMessageBox(6058, -1, -1, 0, this);
                box.addCommand(widgetFactory.createCommand(2, getString(2), 3, 2));
                return box.build();
            }
            case -2147463629:
                return widgetBuilder.createTitledItemById(5042, 2, 7, this).toView();
            case -2147463625:
                return widgetBuilder.createMenuItemsById(((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING) ? 5045 : 5017, mapToggleIds, labelIds, 3, this).toView();
            case -2147463624:
                return createCachedPage();
            case -2147463622: {
                MenuItemBox menu = widgetBuilder.createMenuItemsById(4042, new int[]{19106, 19107, 19105}, new int[]{11, 12, 10}, 3, this);
                context.getIntOrMinusOne(MovingMapKeys.MAP_VIEW_MODE);
                return menu.toView();
            }
            case -2147463621:
                return UiWidgetFactory.createMessageBox(12002, -1, -1, -1, this).build();
            case -2147463620:
                return widgetBuilder.createMenuItemsById(12004, altButtonIds, altLabelIds, -1, this).toView();
            default:
                return null;
        }
    }

    @Override
    protected final Model refreshView(int id, Model model) {
        switch (id) {
            case 20002:
                if (context.isSet(routeDetailsShownKey) ||
                        context.isSet(routeRebuiltKey)) {
                    routeList = null;
                    return createRouteScreen();
                }
                break;
            case 20016:
                if (context.isSet(stepStateChangedKey)) {
                    updateRouteView(model);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public final void stop() {
    }

    protected void onAttachView(Container container) {
    }

    @Override
    public final int checkEvent(int id, InputEvent event) {
        int result = mapErrorCode(id, event);
        if (result == -1) {
            if (event.getType() == 7) {
                int action = event.getCode();
                if (id == 20002 && action == -26) {
                    return 19120;
                }
                if (id == 20016 && action == -13 && !((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING)) {
                    return 19125;
                }
            }
            return super.checkEvent(id, event);
        }
        return result;
    }

    @Override
    public final boolean acceptsAction(int id, int action) {
        if (id == 20002) {
            int routeIndex = routeList.getSelectedIndex();
            RouteSegmentItem item = (RouteSegmentItem) routeList.getItem(routeIndex);
            context.putInt(selectedStepIndexKey, item.getStepIndex());
        } else if (id == -2147463636 && action == 19110) {
            currentScreen.select(currentScreen.getSelection());
        }
        return super.acceptsAction(id, action);
    }

    /**
     * Maps type 2 events to action ids per view and returns -1 for any other event type, code or
     * view. Code -7 has a mapping for each listed view, and on the confirm dialog it follows the
     * same variant flag as createConfirmDialog. The list and map views share codes -2, -8, -24 and
     * -13, and the map view adds -202 and -200. Code -13 yields 19120 only for users who are not
     * UnMaps users and only while not navigating; otherwise it falls through to -1.
     */
    public int mapErrorCode(int id, InputEvent event) {
        if (event.getType() == 2) {
            int error = event.getCode();
            if (error == -7) {
                switch (id) {
                    case -2147463644:
                        return 19102;
                    case -2147463643:
                    case -2147463625:
                        return 19104;
                    case -2147463634:
                        return context.isSet(confirmVariantKey) ? 6 : 3;
                    case 20002:
                        return ((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING) ? 19104 : 2;
                    default:
                        return -1;
                }
            } else {
                switch (id) {
                    case 20002: {
                        if (error == -2) {
                            return 19113;
                        }
                        if (error == -8) {
                            return 19116;
                        }
                        if (error == -24) {
                            return 19117;
                        }
                        if (error == -13) {
                            BaseApplication.getInstance();
                            if (!BaseApplication.isUnMapsUser()) {
                                ModuleFactory.getInstance();
                                if (!((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING)) {
                                    return 19120;
                                }
                            }
                        }
                        return -1;
                    }
                    case 20016:
                        if (error == -2) {
                            return 19113;
                        } else if (error == -202) {
                            return 19114;
                        } else if (error == -200) {
                            return 19115;
                        } else if (error == -8) {
                            return 19116;
                        } else if (error == -24) {
                            return 19117;
                        } else if (error == -13) {
                            BaseApplication.getInstance();
                            if (!BaseApplication.isUnMapsUser()) {
                                ModuleFactory.getInstance();
                                if (!((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING)) {
                                    return 19120;
                                }
                            }
                        }
                        return -1;
                    default:
                        break;
                }
            }
        }
        return -1;
    }

    /**
     * Builds an image-backed header with one row of three buttons, for actions 19109, 19108 and
     * 19119 labeled with strings 5075 to 5077. When turnOff is true the middle button gets action
     * -1 instead of 19108. Each button's command reuses its action id, and its icon is chosen by
     * position in the row.
     */
    protected final Container buildRouteHeader(boolean turnOff) {
        Container content = uiContainer.createContainer(0);
        content.setLayout(uiContainer.createLayout(2));
        content.setLnf(new ImageLnf(uiContainer));
        Display2 size = uiContainer.getImage(5, 0, uiContainer.getDensity());
        content.setBackground(size, size);
        ResourceStore res = ResourceManager.getInstance().getResource(1);
        Container buttons = uiContainer.createContainer(0);
        buttons.setLayout(uiContainer.createLayout(1));
        buttons.setPadding(8, 8, 5, 5);
        buttons.setAlignment(3);
        int tOff = turnOff ? -1 : 19108;
        int[][] buttonDefs = {{19109, 5075}, {tOff, 5076}, {19119, 5077}};
        int[][] extendedButtonDefs = {{19134, 24036}, {19109, 5075}, {tOff, 5076}, {19119, 5077}};
        buttons.setPreferredWidth(Integer.MAX_VALUE);
        for (int i = 0; i < buttonDefs.length; i++) {
            int aid = buttonDefs[i][0];
            String label = res.getString(buttonDefs[i][1]);
            BoundedItem command = UiWidgetFactory.getInstance().createButton(aid, label, -1, -1, 11409, 11408);
            command.setPreferredWidth(2147483646);
            command.setPreferredHeight(2147483646);
            command.setForegroundColors(ThemeColors.BUTTON_TEXT, ThemeColors.BUTTON_TEXT_FOCUSED);
            command.setCommand(uiContainer.createCommand(buttonDefs[i][0], "", 4, 1), 1);
            int nIcon;
            int dIcon;
            switch (i) {
                case 0:
                    nIcon = 11410;
                    dIcon = 11410;
                    break;
                case 1:
                    // Only the middle button gets the pressed look in both of its states.
                    command.setLnfs(command.createPressedLnf(true), command.createPressedLnf(true));
                    nIcon = 11413;
                    dIcon = 11413;
                    break;
                case 2:
                    nIcon = 11414;
                    dIcon = 11414;
                    break;
                default:
                    nIcon = -1;
                    dIcon = -1;
                    break;
            }
            command.setIcons(nIcon, dIcon);
            // the traffic button is disabled where traffic is off or the account has no traffic service
            if (19119 == buttonDefs[i][0] && (RegionalFeatures.getInstance().trafficOff
                    || audioSession.getAccount().isValid() && audioSession.getAccount().getProfile().getTrafficService().getLevel() < 0)) {
                command.setEnabled(false);
                command.setFocusable(false);
            }
            buttons.add(command);
        }
        content.add((Component) buttons);
        return content;
    }

    @Override
    protected final Model createView(int id) {
        Model model;
        switch (id) {
            case 20002:
                if (context.isSet(routeDetailsShownKey)) {
                    routeList = null;
                }
                model = createRouteScreen();
                break;
            case 20016: {
                menuItems = buildTopButtons();
                MapViewScreen mapView = prepareRouteOverlay();
                NavControl navControl = navController.createNavControl(0, mapView, widgetFactory);
                model = widgetFactory.createScreen(20008, true);
                navControl.insertChild(0, buildRouteHeader(false));
                model.getCurrent().setPreferredHeight(Integer.MAX_VALUE);
                navControl.setPreferredHeight(Integer.MAX_VALUE);
                model.getCurrent().add((Component) navControl);
                model.getCurrent().setCommands(menuItems, 0);
                // This sets zoom 0 on the same engine right after prepareRouteOverlay has chosen a
                // zoom.
                mapView.getMapView().setZoom(0);
                updateRouteView(model);
                break;
            }
            default:
                model = null;
                break;
        }
        return model;
    }

    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final boolean acceptEvent(InputEvent event) {
        if (context.currentState == -2147463624
                && (event.getType() == 1 && event.getAction() == 1 || event.getType() == 2 && event.getCode() == -7)) {
            sendSelectionEvent();
        }
        return false;
    }

    @Override
    public final void release() {
        // Recenters on the last step point at zoom level 0, the same as pause.
        AppContext.getInstance().getMapControl().setCenterAndZoom(pointX, pointY, 0);
    }

    @Override
    public final void run(int task) {
    }

    /**
     * Creates the list once with three column titles and returns the same instance until routeList
     * is set back to null.
     */
    protected final RouteSegmentList getRouteList() {
        if (routeList == null) {
            String[] titles = {getString(2020), getString(2021), getString(5003)};
            routeList = routeModel.createRouteList(0, (UiFactory) uiContainer, titles);
        }
        return routeList;
    }

    /**
     * Builds the list screen: bottom commands, summary header, then the step list filled by
     * addRouteItems. With two or more rows, a non-focusable text row is added below, and the list
     * height is set to the screen height minus the status bar and 65 pixels. For example, 800
     * minus 40 minus 65 gives 695. Installing new commands also scrolls the screen back to the
     * top.
     */
    protected Model createRouteScreen() {
        menuItems = buildBottomButtons();
        if (((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING)) {
            startIndex = 0;
        }
        Container content = buildRouteSummary();
        ScrollableText container = widgetFactory.createScrollScreen(20007, true);
        onAttachView(container.getCurrent());
        container.getCurrent().add((Component) content);
        container.getCurrent().add((Component) getRouteList());
        ResourceStore res = audioSession.getResourceStore();
        addRouteItems();
        if (routeList.getItemCount() >= 2) {
            int screenH = ScreenHolder.getInstance().getStatusBarHeight();
            int height = currentScreen.getHeight() - screenH - 65;
            ModuleFactory.getInstance();
            Container abort = widgetFactory.createContainer(1);
            TextComponent aborter = widgetFactory.createRichText(-1, res.getString(5074));
            aborter.setIcons(10872, 10872);
            aborter.setFocusable(false);
            aborter.setAlignment(3);
            abort.add(aborter);
            container.getCurrent().add((Component) abort);
            routeList.setPreferredHeight(height);
        }
        if (menuItems != container.getCurrent().getCommands(0)) {
            container.getCurrent().setCommands(menuItems, 0);
            container.getCurrent().scrollTo(0, 0, 0);
        }
        return container;
    }

    @Override
    public final String getHelpKey(int id) {
        // Only the list view has its own help key; other views use the base class key.
        if (id == 20002) {
            return "$//$routesummary";
        }
        return super.getHelpKey(id);
    }

    /**
     * Adds one list row per step except steps that follow a type 4 step. Each row shows the
     * distance of the next step, and the last row shows the destination with a blank distance. A
     * type 4 step other than the second to last takes the next step's name. For example, step
     * types 1, 4, 2, 3 give rows for step 0 with its own name, step 1 with step 2's name, no row
     * for step 2, and step 3 as the destination.
     */
    protected final void addRouteItems() {
        RouteProgress timer = ((RouteSummaryPresenter) context).getRouteProgress();
        Stop dest = (Stop) context.get(destinationKey);
        for (int i = 0; i < timer.getStepCount(); i++) {
            int time = 0;
            if (i < timer.getStepCount() - 1) {
                time = timer.getStepDistance(i + 1);
            }
            String timeText = getResources().formatDistance((long) time);
            int legType = timer.getStepType(i);
            String turnText;
            if (i == timer.getStepCount() - 1) {
                ResourceStore res = audioSession.getResourceStore();
                String lat = res.getString(2025);
                String lon = res.getString(2026);
                StringBuffer buffer = new StringBuffer(32);
                if (dest.getName() != null && dest.getName().length() > 0) {
                    buffer.append(dest.getName());
                }
                // Street and city are written only when both are present, and the region is added
                // only after them.
                if (dest.getStreet() != null && dest.getStreet().length() > 0 && dest.getCity() != null && dest.getCity().length() > 0) {
                    if (buffer.length() > 0) {
                        buffer.append(", ");
                    }
                    buffer.append(dest.getStreet());
                    buffer.append(", ");
                    buffer.append(dest.getCity());
                    if (dest.getRegion() != null && dest.getRegion().length() > 0) {
                        buffer.append(" ");
                        buffer.append(dest.getRegion());
                    }
                }

                // without an address, show the coordinates, stored with five implied decimals
                if (dest.getLatitude() != 0 && dest.getLongitude() != 0 && buffer.length() == 0) {
                    // latitudeText and longitudeText follow the lat and lon labels written before
                    // each. For example, 3741234 becomes "37.41234",
                    // and -12241234 becomes "-122.41234".
                    String latitudeText = LocaleFormatter.formatCoordinate(dest.getLatitude());
                    String longitudeText = LocaleFormatter.formatCoordinate(dest.getLongitude());
                    buffer.append(lat);
                    buffer.append(' ');
                    buffer.append(latitudeText);
                    buffer.append(',');
                    buffer.append(lon);
                    buffer.append(' ');
                    buffer.append(longitudeText);
                }
                turnText = buffer.toString();
                timeText = "";
            } else if (i <= 0 || timer.getStepType(i - 1) != 4) {
                turnText = timer.getStepName(i);
                boolean dist = timer.getStepType(i) == 4;
                boolean wrong = (i != timer.getStepCount() - 2);
                if ((dist) && (wrong)) {
                    turnText = timer.getStepName(i + 1);
                }
            } else {
                continue;
            }
            int[] picID = widgetFactory.getTurnIconIds(legType, 3);
            Display2 widget = widgetFactory.getImage(picID[0], picID[1], widgetFactory.getDensity());
            // A row is marked current when its index plus one is the current step, matching the
            // one-step offset used in updateRouteView.
            RouteSegmentItem item = routeModel.createRouteItem(i, timeText, turnText, widget, widgetFactory, timer.isCurrent(i + 1));
            item.setEventFilter(this);
            getRouteList().addChild(item);
        }
    }

    /**
     * Builds the summary header: a title block with the destination, then the route length and the
     * duration in bold. The destination text has its first '@' replaced by a comma and space when
     * the '@' is not the first character; for example, "Home@Oak St" becomes "Home, Oak St".
     */
    protected Container buildRouteSummary() {
        RouteProgress data = ((RouteSummaryPresenter) context).getRouteProgress();
        Stop dest = (Stop) context.get(destinationKey);
        String uic = getResources().formatStop(dest);
        int brk = uic.indexOf('@');
        if (brk > 0) {
            uic = uic.substring(0, brk) + ", " + uic.substring(brk + 1);
        }
        TextComponent to = widgetFactory.createLabel(getString(2016), 0);
        to.setBackgroundColors(16777215, 16777215);
        to.setForegroundColors(-1, -1);
        to.setFont(widgetFactory.getFont(4));
        to.setPadding(8, 0, 0, 0);
        to.setFocusable(false);
        Component uiDest = widgetFactory.createLabel(uic, 0);
        uiDest.setPadding(0, 8, 0, 0);
        uiDest.setBackgroundColors(16777215, 16777215);
        uiDest.setForegroundColors(-1, -1);
        uiDest.setFont(widgetFactory.getFont(5));
        uiDest.setFocusable(false);
        Container title = widgetFactory.createContainer(0);
        title.setLayout(widgetFactory.createLayout(1));
        title.setAlignment(20);
        title.setBackgroundColors(16777215, 16777215);
        title.setFocusable(false);
        String str = "";
        RouteResult result = data.route;
        // The length comes from the first segment only, and with no segments the bold text is
        // empty.
        if (result.getSegmentCount() > 0) {
            RouteInfo2 segment = result.getSegment(0);
            str = getResources().formatDistance((long) segment.getTotalLength());
        }
        NamedItem length = widgetFactory.createRichText(0, getString(2017) + " <bold>" + str + "</bold>");
        length.setPadding(8, 0, 0, 0);
        length.setAlignment(36);
        length.setBackgroundColors(16777215, 16777215);
        length.setForegroundColors(-1, -1);
        length.setFont(widgetFactory.getFont(4));
        length.setFocusable(false);
        // The duration comes from countNodes, with its flag set when the route style is 7; it is
        // formatted with unit strings 23001 and 23002.
        int dur = result.countNodes(data.getRouteStyle() == 7, 10);
        ResourceStore res = audioSession.getResourceStore();
        String eta = UiWidgetFactory.formatDuration(dur, res.getString(23001), res.getString(23002));
        NamedItem duration = widgetFactory.createRichText(0, getString(2018) + " <bold>" + eta + "</bold>");
        duration.setPadding(2, 0, 0, 0);
        duration.setAlignment(32);
        duration.setBackgroundColors(16777215, 16777215);
        duration.setForegroundColors(-1, -1);
        duration.setFont(widgetFactory.getFont(4));
        duration.setFocusable(false);
        Container route = widgetFactory.createContainer(0);
        route.add((Component) title);
        route.add(length);
        route.add(duration);
        title.add(to);
        title.add(uiDest);
        // The title block ends focusable even though it was made non-focusable above; only its
        // children stay non-focusable.
        title.setFocusable(true);
        title.setVerticalAlignment(1);
        route.setLayout(uiContainer.createLayout(10));
        route.setVerticalAlignment(0);
        return route;
    }

    /**
     * The message text comes from the context, and the variant flag chooses the style arguments,
     * the same flag that picks 6 or 3 in mapErrorCode.
     */
    protected Focusable createConfirmDialog() {
        String msg = context.getString(confirmMessageKey);
        return (context.isSet(confirmVariantKey) ?
                widgetBuilder.createTitledItem(msg, 6, 47, this) :
                widgetBuilder.createTitledItem(msg, 3, 7, this)).toView();
    }

    /**
     * Packs the step commands into consecutive slots, then trims the array to the filled length.
     * With both next and previous available the result is next, previous, 19133. With only
     * previous it is previous, 19133, with only next it is next, 19133, and with neither it is
     * just 19133.
     */
    protected UiComponent[] buildTopButtons() {
        Command[] commands = new Command[20];
        RouteProgress timer = ((RouteSummaryPresenter) context).getRouteProgress();
        if (timer.hasNext()) {
            commands[0] = createWidgetFor(19115, 8117);
        }
        int index = 0;
        if (timer.hasPrevious()) {
            if (commands[0] != null) {
                index++;
            }
            commands[index] = createWidgetFor(19114, 8118);
        }
        if (commands[index] != null) {
            index++;
        }
        commands[index] = createWidgetFor(19133, 4039);
        int count = index + 1;
        Command[] result = new Command[count];
        System.arraycopy(commands, 0, result, 0, count);
        return result;
    }

    /**
     * Returns one to three commands in this order: action 2 when not navigating, the 19119 toggle
     * when the traffic feature is enabled, traffic is not off and the route style is not 7, and
     * the 19109 toggle always. Both toggles receive the negation of noCall, which is true only for
     * a valid account on a device that has telephony and is not in airplane mode.
     */
    protected UiComponent[] buildBottomButtons() {
        int state = ((RouteSummaryPresenter) context).getIntOrMinusOne(routeStyleKey);
        boolean noCall = audioSession.getAccount().isValid() && audioSession.getTelephony().isPresent() && !audioSession.getTelephony().isAirplaneModeOn();
        Command[] commands = new Command[20];
        int index = 0;
        if (!((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING)) {
            commands[index++] = createWidgetFor(2, 74);
        }
        if (RegionalFeatures.getInstance().isFeatureEnabled(RegionalFeatures.trafficKey, 0) &&
                !RegionalFeatures.getInstance().trafficOff && state != 7) {
            commands[index++] = createToggleDialog(19119, 15, !noCall);
        }
        commands[index++] = createToggleDialog(19109, 14, !noCall);
        Command[] res = new Command[index];
        System.arraycopy(commands, 0, res, 0, index);
        return res;
    }

    /**
     * Same route progress that every other method reads through the presenter cast.
     */
    protected final RouteProgress getRouteData() {
        return ((RouteSummaryPresenter) context).getRouteProgress();
    }

    /**
     * True while the presenter's NAVIGATING flag is set, the flag that changes titles, commands
     * and error mapping throughout this class.
     */
    protected final boolean isFlagSet() {
        return ((RouteSummaryPresenter) context).isSet(RouteSummaryPresenter.NAVIGATING);
    }

    @Override
    public final boolean isStopped() {
        return false;
    }
}

/*
 * Drives the map screen from its own attribute store. handleAction runs numbered actions; the
 * presenter answers with scheduleState events, and SdkMapFlow's transition rows turn those events
 * into the next step. On first entry it starts location updates and attaches a MapLocationTracker.
 * It applies map layer visibility and persists it as values 1026 to 1028 in the
 * ServerProxyRegistry map. It looks up the address at the current view through a StopsProxy and,
 * in route mode, fetches the active route and its traffic summary. Server callbacks store their
 * results under keys that the flow's afterAction later reads.
 */
package com.fenvovel.module.map.sdkmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.location.LocationCallback;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.location.ReverseGeocodeListener;
import com.fenvovel.location.impl.ReverseGeocodeServiceImpl;
import com.fenvovel.map.decoration.GpsLocationDecoration;
import com.fenvovel.mapprefetch.PrefetchManager;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.localservice.map.MapItem;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.module.nav.routesummary.RouteProgress;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.comm.SegmentListener;
import com.fenvovel.sdk.framework.map.decoration.ConfigurableDecoration;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.StopsProxy;
import com.fenvovel.serverproxy.TrafficProxy;
import com.fenvovel.serverproxy.ZoomProxy;
import com.fenvovel.serverproxy.wrapper.StoreHolder;
import com.fenvovel.traffic.TrafficIncident;
import com.fenvovel.ui.uilite.MapViewScreen;

import java.util.Vector;

public final class SdkMapPresenter extends ServerFlow implements
        ModuleNotifier, LocationCallback, ReverseGeocodeListener, MapKeys,
        SegmentListener {
    /**
     * Set once the prefetch message has been shown for a run of segment callbacks at or above
     * 32000. While set, such callbacks return early; a lower value or resetState clears it.
     */
    private boolean prefetchPaused;
    /**
     * Static, so it is shared by every presenter in the process. Once the maps prompt has been
     * scheduled it stays false, which limits the prompt to once per process; the persisted counter
     * in checkMapsUpdate limits the total.
     */
    private static boolean unMapsCheckPending = true;
    /**
     * This is the latest stops lookup from action 5. Action 10 cancels it; resetState also cancels
     * it and clears the field.
     */
    private StopsProxy searchTask;
    private ConnectionInfo routeCommand;
    /**
     * Null until action 0 or 29 first attaches a tracker; every other use checks for null or
     * follows such an attach.
     */
    private MapLocationTracker navigationHelper;
    /**
     * Built only by action 0 in route mode, so getRouteSummary returns null before that.
     */
    private RouteProgress routeSummary;

    /**
     * -1 means the prefetch message has not been shown yet, so the next qualifying segment
     * callback shows it at once.
     */
    private long lastPrefetchTime = -1;
    /**
     * 1000 * 60 * 2 = 120000 ms, the minimum gap between two prefetch messages.
     */
    private int prefetchIntervalMillis = 1000 * 60 * 2;

    public SdkMapPresenter(final AudioHost audioContext,
            final ThreadManager thread, final ConnectionInfo routeCommand) {
        super(audioContext);
        this.routeCommand = routeCommand;
    }

    /**
     * Clearing KEY_SEARCH_STATUS (set to 0 by action 5) ends the search. Event 116004 then leads,
     * through the flow's table, to the case where afterAction opens address detail with this
     * address.
     */
    private final void sendAddress(final Address startStop) {
        put(KEY_SELECTED_ADDRESS, startStop);
        remove(KEY_SEARCH_STATUS);
        scheduleState(116004);
    }

    /**
     * Settings and style layers 1 to 6 all take the same value. The engine is reset to apply it,
     * and syncLayerSettings then persists the result.
     */
    private void applyLayerVisibility(final boolean siteOn) {
        final MapEngine mapEngine = AppContext.getInstance().getMapControl()
                .getMapView();
        mapEngine.getSettings().setEnabled(siteOn);
        mapEngine.getStyle().onVisibilityChanged(1, siteOn);
        mapEngine.getStyle().onVisibilityChanged(2, siteOn);
        mapEngine.getStyle().onVisibilityChanged(3, siteOn);
        mapEngine.getStyle().onVisibilityChanged(4, siteOn);
        mapEngine.getStyle().onVisibilityChanged(5, siteOn);
        mapEngine.getStyle().onVisibilityChanged(6, siteOn);
        mapEngine.reset();
        syncLayerSettings();
    }

    /**
     * Values are stored as 1 for on and 2 for off. Action 0 reads only 1 as on, so an unset or
     * negative value restores as off.
     */
    private void syncLayerSettings() {
        final MapEngine mapEngine = AppContext.getInstance().getMapControl()
                .getMapView();
        // Layers 7 and 8 are persisted only outside route mode and map mode 3; in those modes the
        // stored values are left as they were. Action 0 turns both layers off in route states, and
        // this keeps that from overwriting the saved preference.
        if (!isSet(KEY_IS_ROUTE_MODE)
                && getIntOrMinusOne(KEY_MAP_MODE) != 3) {
            final boolean isLayerCameraOn = mapEngine.getStyle().isEnabledAt(7);
            final boolean isTrafficOn = mapEngine.getStyle().isEnabledAt(8);
            ServerProxyRegistry
                    .getInstance()
                    .getMap()
                    .setValue(1027,
                            isLayerCameraOn ? 1 : 2);
            ServerProxyRegistry
                    .getInstance()
                    .getMap()
                    .setValue(1028,
                            isTrafficOn ? 1 : 2);
        }
        // The site value is written in every mode, for example 1026 = 1 when the settings report
        // ready.
        final boolean siteOn = mapEngine.getSettings().isReady();
        ServerProxyRegistry
                .getInstance()
                .getMap()
                .setValue(1026,
                        siteOn ? 1 : 2);
    }

    /**
     * Fallback used when the stops lookup reports progress or an error: the address is built from
     * the current view instead.
     */
    private void pushCurrentStops() {
        final Address currentStop = buildCurrentAddress();
        sendAddress(currentStop);
    }

    private NavigationController getNavigator() {
        return audioContext.getNavState();
    }

    private void checkMapsUpdate() {
        // In route mode the route is stored first. It can be null when getActiveRoute has just
        // requested a refresh.
        if (isSet(KEY_IS_ROUTE_MODE)) {
            final RouteResult r = getActiveRoute();
            put(KEY_ROUTE_RESULT, r);
        }
        // Map modes 0, 8 and 5 post 15112, which the flow's table maps back to action 29 to follow
        // the location.
        if ((getIntOrMinusOne(KEY_MAP_MODE) == 0)
                || (getIntOrMinusOne(KEY_MAP_MODE) == 8)
                || (getIntOrMinusOne(KEY_MAP_MODE) == 5)) {
            scheduleState(15112);
        }
        // prompt about new maps at most twice in total
        if ((unMapsCheckPending)
                && "UN_MAPS".equalsIgnoreCase(BaseApplication.getInstance()
                        .getStoreManager()
                        .createProfileRequest(BaseApplication.getInstance().getCurrentUser())
                        .getString((byte) 1, (byte) 6))) {
            // Counter trace: unset (negative) reads as 0 and the prompt runs, storing 1; the next
            // run stores 2; at 2 the test prompted <= 1 fails and no prompt is scheduled.
            int prompted = ServerProxyRegistry
                    .getInstance()
                    .getMap()
                    .getValue(1038);
            if (prompted < 0) {
                prompted = 0;
            }
            if (prompted <= 1) {
                scheduleState(116028);
                unMapsCheckPending = false;
                prompted++;
                ServerProxyRegistry
                        .getInstance()
                        .getMap()
                        .setValue(1038,
                                prompted);
                // The map is saved at once so the count survives a restart.
                ServerProxyRegistry.getInstance().getMap().save();
            }
        }
    }

    /**
     * With KEY_USE_SELECTED_ROUTE set, the selected route is returned without any age check.
     * Otherwise an active route that needs a refresh or is older than 50000 causes a new request,
     * with this presenter notified, and null is returned. For example, age 60000 gives null plus a
     * request. Callers treat null as "wait for the route".
     */
    private RouteResult getActiveRoute() {
        final RouteController rctr = audioContext.getRouteController();
        RouteResult r = rctr.getActiveRoute();
        if (isSet(KEY_USE_SELECTED_ROUTE)) {
            r = rctr.getSelectedRoute();
        } else if (r != null && (r.needsRefresh() || r.getAge() > 50000)) {
            // get a refresh route
            rctr.requestRouteById(r.getCount(), this);
            r = null;
        }
        return r;
    }

    private boolean isInRouteState() {
        // Only map modes 2 and 7 count as route states for item indexing and action 33.
        final int s = getIntOrMinusOne(KEY_MAP_MODE);
        return (s == 2 || s == 7);
    }

    private void updateRouteState() {
        final int s = getIntOrMinusOne(KEY_MAP_MODE);
        final MapEngine mapEngine = AppContext.getInstance().getMapControl()
                .getMapView();
        int x;
        int y;
        // By getMapX and getMapY these hold the view's zoom and rotation, not screen coordinates.
        x = getMapX();
        y = getMapY();
        // For the two region values named here, a view still at MapLocationTracker's carrier
        // defaults is replaced by the coordinates from getMapCenterCoords(false).
        if (("Rogers".equalsIgnoreCase(AppSettings.getInstance().region) || "Fido"
                .equalsIgnoreCase(AppSettings.getInstance().region))
                && x == MapLocationTracker.carrierMapX
                && y == MapLocationTracker.carrierMapY) {
            final int[] pt = MapLocationTracker.getMapCenterCoords(false);
            x = pt[0];
            y = pt[1];
        }
        final int h = mapEngine.getHeight();
        // Outside modes 2 and 7 no item is selected, so both indexes are stored as -1.
        if (s != 2 && s != 7) {
            putInt(KEY_PAGE_INDEX, -1);
            putInt(KEY_ITEM_INDEX, -1);
        } else {
            // sel must be a valid index into KEY_MAP_ITEMS, since elementAt is called on it
            // directly.
            final int sel = getIntOrMinusOne(KEY_SELECTED_INDEX);
            final Vector it = getVector(KEY_MAP_ITEMS);
            final MapItem item = (MapItem) it
                    .elementAt(sel);

            // For a regular item, the stored index counts only the regular items before it. Trace:
            // items [ad, regular, EMPTY, regular] with sel 3 lose one step for the ad and one for
            // EMPTY, giving 1.
            if (!item.isAdsPoi() && item != MapItem.EMPTY) {
                putInt(KEY_PAGE_INDEX, -1);
                int retomapIndex = sel;
                for (int i = 0; i < sel && i < it.size(); i++) {
                    final MapItem m = (MapItem) it.elementAt(i);
                    if ((m.isAdsPoi()) || (m == MapItem.EMPTY)) {
                        // do not count in the index
                        retomapIndex--;
                    }
                }
                putInt(KEY_ITEM_INDEX, retomapIndex);
            } else {
                // An ad or empty item stores only a page of ten; for example, sel 23 gives page 2.
                putInt(KEY_PAGE_INDEX, sel / 10);
                putInt(KEY_ITEM_INDEX, -1);
            }
        }
        putInt(KEY_MAP_X, x);
        putInt(KEY_MAP_Y, y);
        putInt(KEY_MAP_HEIGHT, h);
        // The flag marks that the view values above are fresh when the next event (116017, 116019
        // or 116007) is handled.
        putBoolean(KEY_MAP_STATE_UPDATED, true);
    }

    private void startLocationUpdates() {
        try {
            final LocationProvider lp = BaseApplication.getInstance()
                    .getLocationProvider();
            // If no fix is available within these limits, refresh is called first; updates are
            // then requested with this presenter as the callback, whose onLocationResult does
            // nothing.
            final LocationFix fix = lp.getLocationWithin(5000, 20000);
            if (fix == null) {
                lp.refresh();
            }
            lp.requestLocation(5000, 20000, 15000L, this);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Fallback address built from the current view. The stop's latitude and longitude carry the
     * zoom and rotation.
     */
    private Address buildCurrentAddress() {
        final Address a = audioContext.getAddressFactory().createAddress();
        final Stop poi = audioContext.getStopManager().createStop();
        // loadFromData fills the stop from the current location data first; the two setters below
        // then overwrite only latitude and longitude.
        poi.loadFromData(super.getLocationData(audioContext));
        poi.setLatitude(getMapX());
        poi.setLongitude(getMapY());
        a.setStop(poi);
        return a;
    }

    private static int getMapX() {
        return AppContext.getInstance().getMapControl().getMapView().getZoom();
    }

    private static int getMapY() {
        return AppContext.getInstance().getMapControl().getMapView()
                .getRotation();
    }

    final void onResume() {
        // Event 116001 matches the row that moves the flow to state 16001 and runs action 8.
        scheduleState(116001);
    }

    @Override
    public final void onStatusChanged(final byte flag, final byte status) {
    }

    @Override
    protected final void handleAction(final int action) {
        // Actions not listed fall to default and do nothing.
        switch (action) {
        case 0: {
            // In map mode 5 any drawn route is cleared before the screen is set up.
            if (getIntOrMinusOne(KEY_MAP_MODE) == 5) {
                final MapViewScreen mapGlobal = AppContext.getInstance()
                        .getMapControl();
                mapGlobal.setRoutePoints((Vector) null);
                mapGlobal.drawRoute(null, -1, -1, -1, 0);
            }
            // The listener is set on every action 0; a geocode result then posts 116027.
            ReverseGeocodeServiceImpl.getInstance().setListener(this);
            // Location updates and the tracker are set up only on the first action 0 or 29, so
            // re-entry does not attach a second tracker.
            if (navigationHelper == null) {
                startLocationUpdates();
                navigationHelper = MapLocationTracker.attach(audioContext, this);
            }
            if (isSet(KEY_IS_ROUTE_MODE)) {
                // init route summary
                int currentIndex = 0;
                if (getNavigator().isRunning()) {
                    currentIndex = getNavigator().getTracker().getSegmentIndex() + 1;
                    if (getNavigator().isPaused()) {
                        currentIndex++;
                    }
                }
                routeSummary = new RouteProgress(audioContext.getRouteController(),
                        currentIndex, audioContext);
                // Without a usable route (none, or a refresh just requested), tracking resumes and
                // 116026 is posted. The break skips all layer setup and startTracking below.
                if (getActiveRoute() == null) {
                    navigationHelper.resumeTracking();
                    scheduleState(116026);
                    break;
                }
            }
            final MapEngine mapEngine = AppContext.getInstance()
                    .getMapControl().getMapView();
            final int siteOn = ServerProxyRegistry
                    .getInstance()
                    .getMap()
                    .getValue(1026);
            final int layerCamera = ServerProxyRegistry
                    .getInstance()
                    .getMap()
                    .getValue(1027);
            final int layerTraffic = ServerProxyRegistry
                    .getInstance()
                    .getMap()
                    .getValue(1028);

            // Only a stored 1 counts as on, matching syncLayerSettings' 1/2 encoding.
            final boolean siteOnBool = siteOn == 1;
            final boolean layerCameraBool = layerCamera == 1;
            final boolean layerTrafficBool = layerTraffic == 1;
            applyLayerVisibility(siteOnBool);
            mapEngine.getStyle().onVisibilityChanged(7,
                    layerCameraBool);

            // Without a separate traffic layer, layer 8 follows the camera value instead of its
            // own stored value.
            if (isSet(KEY_SEPARATE_TRAFFIC_LAYER)) {
                mapEngine.getStyle().onVisibilityChanged(8,
                        layerTrafficBool);
            } else {
                mapEngine.getStyle().onVisibilityChanged(8,
                        layerCameraBool);
            }
            // In route states, or when the regional feature is off, layers 7 and 8 are hidden
            // after being restored. Nothing is persisted here, so the saved choice is kept.
            if (isInRouteState()
                    || RegionalFeatures.getInstance().trafficCameraOff) {
                final MapEngine mapEngine2 = AppContext.getInstance()
                        .getMapControl().getMapView();
                mapEngine2.getStyle().onVisibilityChanged(7, false);
                mapEngine2.getStyle().onVisibilityChanged(8, false);
            }
            navigationHelper.startTracking();
            // Map mode 1 also resets the tracker right after tracking starts.
            if (getIntOrMinusOne(KEY_MAP_MODE) == 1) {
                navigationHelper.reset();
            }
            TrafficIncident.loadLabels(audioContext.getResourceCacheBase());
            break;
        }
        case 1:
            // Action 1 follows event 116015 after a traffic response, so checkMapsUpdate then
            // stores the selected route.
            checkMapsUpdate();
            break;
        case 2: {
            // Action 2 flips the site layer: the new value is the opposite of the settings'
            // current ready state.
            putBoolean(KEY_LAYERS_CHANGED, true);
            putBoolean(KEY_MAP_DIRTY, true);
            final MapEngine mapEngine3 = AppContext.getInstance()
                    .getMapControl().getMapView();
            applyLayerVisibility(!mapEngine3.getSettings().isReady());
            mapEngine3.reset();
            syncLayerSettings();
            break;
        }
        case 5: {
            // Status 0 marks a lookup in progress. The result comes back through onResponse,
            // onProgress or onError, each of which ends in sendAddress.
            putInt(KEY_SEARCH_STATUS, 0);
            final int zoom = getMapX();
            final int rotation = getMapY();
            searchTask = audioContext
                    .getModule()
                    .createStopsProxy(this.routeCommand,
                            BaseApplication.getInstance().getCommManager(),
                            BaseApplication.getInstance().getCurrentUser(),
                            BaseApplication.getInstance().getStopManager(),
                            this);
            searchTask.requestAddress(zoom, rotation);
            break;
        }
        case 8:
            // Marking the location as requested makes a later action 29 pass false as its poll
            // flag.
            putBoolean(KEY_LOCATION_REQUESTED, true);
            checkMapsUpdate();
            break;
        case 10:
            // The lookup is cancelled but the field is kept; only resetState clears it.
            if (searchTask != null) {
                searchTask.cancel();
            }
            break;
        // Layer settings are stored first. The map mode then picks the next event: 2, 4 and 5
        // have their own events, and anything else posts 116010.
        case 12: {
            syncLayerSettings();
            final int navStatus = getIntOrMinusOne(KEY_MAP_MODE);
            if (navStatus == 2) {
                scheduleState(115001);
            } else if (navStatus == 4) {
                scheduleState(115003);
            } else if (navStatus == 5) {
                // Map mode 5 stores the view and item indexes before 116017 is posted.
                updateRouteState();
                scheduleState(116017);
            } else {
                scheduleState(116010);
            }
            break;
        }
        case 14: {
            // -1 means no route request id was stored, and then nothing is requested.
            final int index = getInt(KEY_ROUTE_REQUEST_ID, -1);

            if (index != -1) {
                // Any pending route request is cancelled before a new one is made for this id,
                // with this presenter as notifier.
                audioContext.getRouteController()
                        .cancelPendingRequest();
                audioContext.getRouteController()
                        .requestRouteForTimestamp((long) index, (ModuleNotifier) this);
            }
            break;
        }
        case 19:
            // The view state is stored first so the step after 116019 can read it.
            updateRouteState();
            scheduleState(116019);
            break;
        case 20:
            if (navigationHelper != null) {
                navigationHelper.resumeTracking();
            }
            break;
        case 28:
            audioContext.getRouteController()
                    .stopNavigation();
            break;
        case 29: {
            // The flag is true unless action 8 has run since the last reset.
            final boolean pollInterPoi = !isSet(KEY_LOCATION_REQUESTED);
            if (navigationHelper == null) {
                startLocationUpdates();
                navigationHelper = MapLocationTracker.attach(audioContext, this);
            }
            final MapViewScreen mapControl = AppContext.getInstance()
                    .getMapControl();
            final GpsLocationDecoration gps = mapControl.getDecorationLayer();
            // The GPS decoration may be absent; when present it is set to follow the location.
            if (gps != null) {
                gps.setFollowing(true);
            }
            putInt(KEY_MAP_HEIGHT,
                    mapControl.getMapView().getHeight());
            navigationHelper.trackLocation(pollInterPoi, true);
            break;
        }
        case 33:
            // Outside modes 2 and 7 this action does nothing.
            if (isInRouteState()) {
                updateRouteState();
                scheduleState(116007);
            }
            break;
        case 22:
        case 24: {
            // The map's "AddTrafficCamera" (22) and "ReportPoliceSpeedTrap" (24) items report an
            // incident of type 7 or 8, the layers that show cameras and speed traps, at the current
            // fix. Its errors are dropped (onError).
            final CommManager comm = audioContext.getCommManager();
            ServerProxyFactory.createSession(comm.getServiceLocator().createHostByAction("Traffic_Incident_Report"), comm,
                    audioContext.getDataFactory(), audioContext.getGpsProvider(), audioContext.getGpsService(), this)
                    .reportTrafficIncident(action == 22 ? 7 : 8);
            break;
        }
        case 34: {
            putBoolean(KEY_LAYERS_CHANGED, true);
            putBoolean(KEY_MAP_DIRTY, true);
            final MapEngine mapEngine = AppContext.getInstance()
                    .getMapControl().getMapView();
            // Flips layer 7; layer 8 follows it unless traffic is its own layer. The result is
            // then persisted.
            final boolean cameraLayer = !mapEngine.getStyle()
                    .isEnabledAt(7);
            mapEngine.getStyle().onVisibilityChanged(7,
                    cameraLayer);
            if (!isSet(KEY_SEPARATE_TRAFFIC_LAYER)) {
                mapEngine.getStyle().onVisibilityChanged(8,
                        cameraLayer);
            }
            mapEngine.reset();
            syncLayerSettings();
            break;
        }
        case 35: {
            putBoolean(KEY_LAYERS_CHANGED, true);
            putBoolean(KEY_MAP_DIRTY, true);
            final MapEngine mapEngine5 = AppContext.getInstance()
                    .getMapControl().getMapView();
            // Flips layer 8 only. syncLayerSettings is not called here, so 1028 is stored only at
            // a later sync.
            final boolean trafficLayer = !mapEngine5.getStyle()
                    .isEnabledAt(8);
            mapEngine5.getStyle().onVisibilityChanged(8,
                    trafficLayer);
            mapEngine5.reset();
            break;
        }
        case 39:
            // Only outside route mode: the presenter's own state is reset, onEntered saves the
            // view and stops tracking, and the view is recentred with -1, -1, 0.
            if (!isSet(KEY_IS_ROUTE_MODE)) {
                resetState();
                onEntered();
                AppContext.getInstance().getMapControl().setCenterAndZoom(-1, -1,
                        0);
            }
            break;
        case 40: {
            final String retophoneNumber = ServerProxyRegistry
                    .getInstance()
                    .getRoute().getProperty("CALL_PHONE_NUMBER_FREEMAP");
            // A null or empty property means no call is placed.
            if (retophoneNumber != null && retophoneNumber.length() > 0) {
                BaseApplication.getInstance().getPhoneService()
                        .dial(retophoneNumber);
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public final void onSegmentChanged(final int unusedSegment,
            final int offset, final int x, final int y, final int unused) {
        // Trace: the first value at or above 32000 shows the message at time t. Further high
        // values return early while paused, so they are also not forwarded to PrefetchManager. A
        // drop below 32000 clears the pause; a rise again 90 s after t shows nothing, while one
        // 150 s after t shows the message again.
        if (unused >= 32000) {
            if (prefetchPaused) {
                return;
            }

            final long now = System.currentTimeMillis();
            // show the message at most once per interval
            if (lastPrefetchTime < 0
                    || now - lastPrefetchTime > prefetchIntervalMillis) {
                prefetchPaused = true;
                lastPrefetchTime = now;

                final ResourceStore res = audioContext.getResourceCacheBase();
                put(KEY_MESSAGE,
                        res.getString(40));
                // 100102 is posted with the message text from resource 40.
                scheduleState(100102);
            }
        } else {
            prefetchPaused = false;
        }
        PrefetchManager.getInstance().onSegmentChanged(unusedSegment, offset, x, y, unused);
    }

    @Override
    public final void onBatchResult(final int commandId, final int requestId,
            final Vector batch) {
        // Request 12 stores the selected route. With a stored route request id it asks the
        // "Traffic_Summary" host for that id; otherwise it posts 116018, but only for a non-null
        // route.
        if (requestId == 12) {
            final RouteResult routeResult = audioContext.getRouteController()
                    .getSelectedRoute();
            // update route result
            put(KEY_ROUTE_RESULT, routeResult);
            final int index = getInt(KEY_ROUTE_REQUEST_ID, -1);
            if (index != -1) {
                final CommManager comm = audioContext.getCommManager();
                final ConnectionInfo traffic = comm
                        .getServiceLocator().createHostByAction("Traffic_Summary");
                final ResourceStore resource = audioContext
                        .getResourceManager();
                audioContext.request(traffic, this).request(index);
            } else {
                if (routeResult != null) {
                    scheduleState(116018);
                }
            }
        } else if (requestId == 2) {
            // Request 2 always asks for the traffic summary, even when the stored id is -1.
            final CommManager comm = audioContext.getCommManager();
            final ConnectionInfo traffic = comm
                    .getServiceLocator().createHostByAction("Traffic_Summary");
            final ResourceStore resource = audioContext.getResourceCacheBase();
            audioContext.request(traffic, this).request(getInt(KEY_ROUTE_REQUEST_ID, -1));
        } else if (requestId == 13
                || requestId == 5) {
            // Requests 13 and 5 show an error. A String first element of the batch is used as the
            // message, otherwise resource 40. Event 100103 then leads to afterAction's "Error"
            // result.
            String msg = null;
            if (batch != null && batch.size() > 0
                    && batch.elementAt(0) instanceof String) {
                msg = (String) batch.elementAt(0);
            }
            if (msg == null) {
                msg = audioContext.getResourceCacheBase().getString(
                        40);
            }
            put(KEY_MESSAGE, msg);
            scheduleState(100103);
        }
    }

    @Override
    public final void onResponse(final ServerRequest request, final int state) {
        if (request instanceof StopsProxy) {
            final StopsProxy stops = (StopsProxy) request;
            // A found stop becomes the address; otherwise the view-based fallback is sent, so
            // sendAddress runs in both cases.
            if (stops.getStop() != null) {
                final Stop sst = stops.getStop();
                final Address start = audioContext.getAddressFactory()
                        .createAddress();
                start.setStop(sst);
                sendAddress(start);
            } else {
                final Address currentStop = buildCurrentAddress();
                sendAddress(currentStop);
            }
        } else if (request instanceof TrafficProxy) {
            final TrafficProxy traffic = (TrafficProxy) request;
            // The traffic proxy and its figures are kept for the traffic hand-off. Setting
            // KEY_USE_SELECTED_ROUTE makes getActiveRoute return the selected route and makes the
            // flow start traffic with event 217041.
            put(KEY_ROUTE_PROXY, traffic);
            putInt(KEY_TRAFFIC_STATUS, traffic.getStatus());
            putInt(KEY_TRAFFIC_DELAY,
                    traffic.getDelay());
            putInt(KEY_TRAFFIC_LENGTH, traffic.getLength());
            put(KEY_TRAFFIC_TIMESTAMP,
                    new Long(traffic.getTimestamp()));
            putBoolean(KEY_USE_SELECTED_ROUTE, true);
            putBoolean(KEY_IS_ROUTE_MODE, true);
            scheduleState(116015);
        }
    }

    @Override
    public final void onProgress(final ServerRequest request, final int state,
            final int current) {
        // Progress value 12 during a restart posts event 2 regardless of the request type; stops
        // progress otherwise falls back to the current view at once.
        if (current == 12
                && audioContext.isRestarting()) {
            scheduleState(2);
        } else if (request instanceof StopsProxy) {
            pushCurrentStops();
        } else {
            super.onProgress(request, state, current);
        }
    }

    @Override
    public final void onGeocodeResult(final Stop s, final boolean currentLoc) {
        // Both arguments are ignored; any result just posts 116027.
        scheduleState(116027);
    }

    @Override
    public final void onLocationResult(final LocationFix fix, final int errCode) {
    }

    @Override
    public final void onError(final ServerRequest request, final int error) {
        // Stops errors fall back to the current view, zoom errors are dropped, and all others go
        // to the superclass.
        if (request instanceof StopsProxy) {
            pushCurrentStops();
        } else if (!(request instanceof ZoomProxy)) {
            super.onError(request, error);
        }
    }

    @Override
    protected final void onActivate(final boolean activate) {
        // Tracking resumes whether activate is true or false.
        if (navigationHelper != null) {
            navigationHelper.resumeTracking();
        }
    }

    public final RouteProgress getRouteSummary() {
        return this.routeSummary;
    }

    /**
     * Puts the presenter's own running state back to a new presenter's: a pending stops lookup is
     * cancelled (as action 10 does) and the prefetch message may show again.
     */
    private void resetState() {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
        remove(KEY_SEARCH_STATUS);
        // Clearing the pause and the timestamp lets the next high segment value show the message
        // at once.
        prefetchPaused = false;
        lastPrefetchTime = -1;
    }

    @Override
    public final void onEntered() {
        final MapEngine mapEngine = AppContext.getInstance().getMapControl()
                .getMapView();
        // Height, zoom and rotation are written as three longs and stored under key 2000 when the
        // store exists.
        final int h = mapEngine.getHeight();
        final int zoom = mapEngine.getZoom();
        final int rotation = mapEngine.getRotation();
        final StoreHolder dataStore = ServerProxyRegistry.getInstance()
                .getCharging();
        final DataBuffer ds = dataStore.context.createBuffer();
        ds.writeLong(h);
        ds.writeLong(zoom);
        ds.writeLong(rotation);
        if (dataStore.store != null) {
            dataStore.store
                    .put(new Integer(2000), ds.toByteArray());
            dataStore.store.save();
        }
        // The same store then loses keys 1000 and 1001 and is saved again.
        final StoreHolder ugcStore = ServerProxyRegistry.getInstance()
                .getCharging();
        if (ugcStore.store != null) {
            ugcStore.store.remove(new Integer(1001));
            ugcStore.store.remove(new Integer(1000));
            ugcStore.store.save();
        }
        // The tracker, if attached, is reset and stopped; action 0 or 20 starts or resumes it.
        if (navigationHelper != null) {
            navigationHelper.reset();
            navigationHelper.stopTracking();
        }
    }

    @Override
    public final boolean shouldInterceptCommand(final int command) {
        // Command 0 is intercepted only before any tracker is attached and while flow status is 4;
        // all other cases go to the superclass.
        if (command == 0 && navigationHelper == null
                && getIntOrMinusOne(KEY_FLOW_STATUS) == 4) {
            return true;
        } else {
            return super.shouldInterceptCommand(command);
        }
    }

    @Override
    protected final void onDeactivate() {
        final int status = getIntOrMinusOne(KEY_MAP_MODE);
        // Only map modes 4 and 3 reset the decoration level and hide the loading display.
        if (status == 4
                || status == 3) {
            final ConfigurableDecoration tt = (ConfigurableDecoration) get(KEY_MAP_DECORATION);
            if (tt != null) {
                tt.setLevel(0);
            }
            AppContext.getInstance().getMapControl().hideLoading();
        }
    }

}

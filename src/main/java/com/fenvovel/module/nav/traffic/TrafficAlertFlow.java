/*
 * Drives the traffic-alert screen: it asks the server for traffic segments along the current
 * route, then lets the user hear incidents, inspect a segment, and ask for a new route that avoids
 * one segment or all traffic. UI actions arrive as numbered codes in handleAction, which read and
 * write keyed values in the flow's store and move on by scheduling numbered states. Server replies
 * come back through onResponse (traffic segments), onBatchResult (route results and map images)
 * and onError. The segments array is filled by onResponse or by action 10 before actions 5, 9, 12
 * and 17 use it. The restored flag, set by action 10 and cleared by action 1, chooses between the
 * saved-route request paths and the live-navigation ones.
 */
package com.fenvovel.module.nav.traffic;

import android.os.Build;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.serverproxy.TrafficProxy;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.module.i18n.RegionTable;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.routesummary.RouteSummaryKeys;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.LiteTheme;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ScreenHolder;

import java.util.Vector;

/**
 * Traffic Alerts flow class
 */
public final class TrafficAlertFlow extends ServerFlow implements ModuleCallback, ModuleNotifier, TrafficKeys {
    /**
     * Static, so every instance shares it; computeMapOffset sums it once and nothing here resets
     * it, so later instances reuse the first value.
     */
    private static int mapOffset = 0;
    /**
     * Traffic segments in route order; findSegmentBeyondRange and action 17 add up their lengths
     * from index 0, skipping null entries.
     */
    private TrafficSegment[] segments;
    /**
     * Read from KEY_ROUTE_ID in action 10 and sent back to the server on the restored paths of
     * actions 5 and 7.
     */
    private long routeId;
    /**
     * Only action 10 sets origin; it is published again on the restored branches of action 8 and
     * onBatchResult.
     */
    private Stop origin;
    private Stop destination;
    private int routeStyle;
    /**
     * Copied from KEY_FROM_ROUTE_PLANNING in action 1; when true, avoid requests build a route to
     * the stored destination instead of rerouting the live navigation route.
     */
    private boolean fromRoutePlanning;
    private NavigationListener navigationFlow = null;
    /**
     * Created here and replaced or overwritten in action 1; findSegmentBeyondRange calls
     * computeRange on it.
     */
    private RouteProgress navState = null;
    private boolean restored = false;
    /**
     * Record which kind of avoid was asked for last, so that action 9 checks the segment range
     * again only after a single-segment avoid.
     */
    private boolean avoidAllRequested = false;
    private boolean avoidSegmentRequested = false;
    /**
     * Sticky: isSizeMismatch sets it and nothing clears it.
     */
    private boolean sizeMismatch = false;
    private ConnectionInfo commManager;

    public TrafficAlertFlow(AudioHost context, ConnectionInfo commManager, NavigationListener navigationFlow) {
        super(context);
        context.initialize();
        this.commManager = commManager;
        this.navigationFlow = navigationFlow;
        // Gives findSegmentBeyondRange a progress object even before action 1 has run.
        navState = context.getNavManager().createProgress(context.getGpsProvider());
    }

    /**
     * Checks whether the secondary screen size is not the primary size rotated; once set, the flag stays set.
     */
    private boolean isSizeMismatch(int[] primary, int[] secondary) {
        // Sizes match only when one is the other rotated: primary 480x800 with secondary 800x480
        // does not set the flag, while secondary 720x1280 does.
        if (primary[0] != secondary[1] || primary[1] != secondary[0]) {
            sizeMismatch = true;
        }
        // Returns the stored flag, so after one mismatch, later matching sizes still return true.
        return sizeMismatch;
    }

    /**
     * Parses a size given as "width-height".
     */
    private static int[] parseSize(String value) {
        int[] size = new int[2];
        // "480-800" gives {480, 800}; a value with no "-" or with non-digits throws, and the avoid
        // actions catch that in their error path.
        String[] parts = value.split("-");
        size[0] = Integer.parseInt(parts[0]);
        size[1] = Integer.parseInt(parts[1]);
        return size;
    }

    /**
     * Returns the index of the first segment whose cumulative length exceeds the range reachable
     * at the current speed, or 0 if none does.
     */
    private int findSegmentBeyondRange() {
        int range;
        if (navigationFlow == null) {
            // With no navigation flow the range is 0, so the first non-null segment with a
            // positive length is returned.
            range = 0;
        } else {
            // The value passed to computeRange is the altitude of the route's position, with 10000
            // as the second argument.
            int speed = navigationFlow.getRoute().getPosition().getAltitude();
            range = navState.computeRange(speed, 10000);
        }
        int index = 0;
        int distance = 0;
        // Example: lengths 300, 500, 400 and range 700 give running sums 300 and then 800, so
        // index 1 is returned.
        for (; index < segments.length; index++) {
            TrafficSegment segment = segments[index];
            if (segment != null) {
                distance += segment.getLength();
                if (distance > range) {
                    return index;
                }
            }
        }
        // Also 0 when the whole list fits in range, the same value as when segment 0 already
        // exceeds it.
        return 0;
    }

    /**
     * Height taken from the screen by the title and status bars; computed once and cached.
     */
    private int computeMapOffset() {
        // Adds the heights of images 5 and 650 and the status bar; the zero test means the sum is
        // taken only once.
        if (mapOffset == 0) {
            mapOffset += ComponentRegistry.getInstance().getImage(5).getHeight();
            mapOffset += ComponentRegistry.getInstance().getImage(650).getHeight();
            mapOffset += ScreenHolder.getInstance().getStatusBarHeight();
        }
        // Published on every call, including calls that use the cached value.
        putInt(KEY_MAP_OFFSET, mapOffset);
        return mapOffset;
    }

    /**
     * Both sizes come from AppSettings fields (source and route) in "width-height" form.
     */
    private int[] getPrimarySize() {
        return parseSize(AppSettings.getInstance().source);
    }

    private int[] getSecondarySize() {
        return parseSize(AppSettings.getInstance().route);
    }

    public final void onStatusChanged(byte oldStatus, byte newStatus) {
        // Forwards the status change to the parent with no request object.
        super.onStatus(null, oldStatus, newStatus);
    }

    /**
     * Route requests answer through onBatchResult; the alert flow takes no other module event.
     */
    @Override
    public final void onEvent(Event event) {
    }

    /**
     * Dispatches numbered UI actions; each case reads its inputs from the store, calls route,
     * audio or navigation services, and usually ends by scheduling the next numbered state.
     */
    @Override
    protected final void handleAction(int action) {
        switch (action) {
            // Action 1 starts a traffic request for the current route from the driver's current
            // position along it.
            case 1:
                {
                    restored = false;
                    routeStyle = getIntOrMinusOne(KEY_ROUTE_STYLE);
                    destination = (Stop) get(KEY_DESTINATION);
                    this.fromRoutePlanning = isSet(KEY_FROM_ROUTE_PLANNING);
                    RouteProgress currentState = null;
                    if (navigationFlow != null) {
                        currentState = navigationFlow.getRoute();
                    }
                    TrafficProxy proxy = audioContext.createTrafficProxy(commManager, this);
                    int pointIndex;
                    int segmentIndex;
                    int currentRouteId;
                    if (currentState != null) {
                        currentRouteId = currentState.getRoute().getRouteId();
                        segmentIndex = currentState.getSegmentIndex();
                        pointIndex = currentState.getPointIndex();
                        // A negative route id falls back to the first computed route alternative
                        // and restarts at its segment 0, point 0.
                        if (currentRouteId < 0) {
                            PathTreeManager plan = audioContext.getRouteController().getPathTreeManager();
                            if (plan != null) {
                                RouteResult[] options = plan.getCurrentRoutes();
                                if (options != null && options.length > 0) {
                                    currentRouteId = options[0].getId();
                                    segmentIndex = 0;
                                    pointIndex = 0;
                                }
                            }
                        }
                        // The live progress is copied into navState so later range checks use this
                        // snapshot.
                        this.navState.copyFrom(currentState);
                    } else {
                        currentRouteId = audioContext.getRouteController().getActiveRoute().getRouteId();
                        if (currentRouteId < 0) {
                            PathTreeManager plan = audioContext.getRouteController().getPathTreeManager();
                            if (plan != null) {
                                RouteResult[] options = plan.getCurrentRoutes();
                                if (options != null && options.length > 0) {
                                    currentRouteId = options[0].getId();
                                }
                            }
                        }
                        // Without navigation the request starts at the beginning of the active
                        // route, and navState is replaced with fresh progress.
                        segmentIndex = 0;
                        this.navState = audioContext.getNavManager().createProgress(audioContext.getGpsProvider());
                        pointIndex = 0;
                    }
                    // The result arrives in onResponse.
                    proxy.requestTraffic(currentRouteId, segmentIndex, pointIndex, null);
                    break;
                }
            // Action 2 cancels every pending network request and hides the progress indicator.
            case 2:
                audioContext.getNetworkManager().cancelRequests();
                audioContext.getProgressIndicator().hide();
                break;
            // Action 5 asks for a route that avoids the selected segment only.
            case 5:
                {
                    avoidAllRequested = false;
                    avoidSegmentRequested = true;
                    int selected = getIntOrMinusOne(KEY_SELECTED_INDEX);
                    // Refuses a segment at or before the index from findSegmentBeyondRange: with
                    // that index at 1, selections 0 and 1 get message 24043 and state 100102,
                    // while 2 goes on.
                    if (selected >= 0 && selected < segments.length && selected <= findSegmentBeyondRange()) {
                        put(KEY_ERROR_MESSAGE, audioContext.getResourceCacheBase().getString(24043));
                        scheduleState(100102);
                        break;
                    }
                    RouteController routeManager = audioContext.getRouteController();
                    // The second pair is the screen turned sideways, with the map offset taken
                    // from each height: a 480x800 screen with offset 100 gives 480x700 and
                    // 800x380.
                    int width = audioContext.getScreenWidth();
                    int height = audioContext.getScreenHeight() - computeMapOffset();
                    int rotatedWidth = audioContext.getScreenHeight();
                    int rotatedHeight = audioContext.getScreenWidth() - computeMapOffset();
                    String[] segmentIds = segments[selected].getSegmentIds();
                    // On the restored path the saved routeId is used and navigation is not
                    // stopped.
                    if (restored) {
                        routeManager.requestRouteWithNames(width, height, rotatedWidth, rotatedHeight, segmentIds, routeId, this);
                        break;
                    }
                    if (navigationFlow != null) {
                        // Navigation is paused here; the catch below, action 6, and onBatchResult
                        // statuses 1 and 11 start it again.
                        navigationFlow.onNavigationStop();
                    }
                    if (!this.fromRoutePlanning) {
                        try {
                            // On SDK 14 and above, with mismatched configured sizes, the parsed
                            // sizes replace the screen ones, secondary first and each height less
                            // the map offset.
                            if (Build.VERSION.SDK_INT >= 14 && isSizeMismatch(getPrimarySize(), getSecondarySize())) {
                                int[] primary = getPrimarySize();
                                int[] secondary = getSecondarySize();
                                int primaryWidth = primary[0];
                                int primaryHeight = primary[1] - computeMapOffset();
                                int secondaryWidth = secondary[0];
                                int secondaryHeight = secondary[1] - computeMapOffset();
                                routeManager.requestReroute(navigationFlow.getRoute(), secondaryWidth, secondaryHeight, primaryWidth, primaryHeight, segmentIds, this);
                                break;
                            }
                            routeManager.requestReroute(navigationFlow.getRoute(), width, height, rotatedWidth, rotatedHeight, segmentIds, this);
                            break;
                        } catch (Exception e) {
                            if (navigationFlow != null) {
                                navigationFlow.onNavigationStart();
                            }
                            put(KEY_ERROR_MESSAGE, audioContext.getResourceCacheBase().getString(40));
                            scheduleState(121009);
                            break;
                        }
                    }
                    // From route planning, a route to the stored destination with the stored style
                    // is asked for, with the selected segment's ids.
                    routeManager.requestNamedRoute(width, height, rotatedWidth, rotatedHeight, segmentIds, destination, routeStyle, this);
                    break;
                }
            // Action 6 hides progress and resumes navigation after a cancelled or refused reroute.
            case 6:
                audioContext.getProgressIndicator().hide();
                if (navigationFlow != null) {
                    navigationFlow.onNavigationStart();
                }
                break;
            // Action 7 works like action 5 but avoids all traffic: it passes no segment ids and
            // has no range check. Here navigation is stopped before the restored check, so the
            // restored path pauses it as well.
            case 7:
                {
                    avoidAllRequested = true;
                    avoidSegmentRequested = false;
                    RouteController routeManager = audioContext.getRouteController();
                    int width = audioContext.getScreenWidth();
                    int height = audioContext.getScreenHeight() - computeMapOffset();
                    int rotatedWidth = audioContext.getScreenHeight();
                    int rotatedHeight = audioContext.getScreenWidth() - computeMapOffset();
                    if (navigationFlow != null) {
                        navigationFlow.onNavigationStop();
                    }
                    if (restored) {
                        routeManager.requestRouteAtTime(width, height, rotatedWidth, rotatedHeight, routeId, this);
                        break;
                    }
                    if (!this.fromRoutePlanning) {
                        try {
                            if (Build.VERSION.SDK_INT >= 14 && isSizeMismatch(getPrimarySize(), getSecondarySize())) {
                                int[] primary = getPrimarySize();
                                int[] secondary = getSecondarySize();
                                int primaryWidth = primary[0];
                                int primaryHeight = primary[1] - computeMapOffset();
                                int secondaryWidth = secondary[0];
                                int secondaryHeight = secondary[1] - computeMapOffset();
                                routeManager.requestRerouteFull(navigationFlow.getRoute(), secondaryWidth, secondaryHeight, primaryWidth, primaryHeight, null, this);
                                break;
                            }
                            routeManager.requestRerouteFull(navigationFlow.getRoute(), width, height, rotatedWidth, rotatedHeight, null, this);
                            break;
                        } catch (Exception e) {
                            if (navigationFlow != null) {
                                navigationFlow.onNavigationStart();
                            }
                            put(KEY_ERROR_MESSAGE, audioContext.getResourceCacheBase().getString(40));
                            scheduleState(121009);
                            break;
                        }
                    }
                    routeManager.requestRouteToStop(width, height, rotatedWidth, rotatedHeight, destination, routeStyle, this);
                    break;
                }
            // Action 8 leaves without a new route: it stops alert audio if it was started and
            // resumes navigation.
            case 8:
                if (get(KEY_AUDIO_PLAYING) != null) {
                    audioContext.getAudioPlayer().stop();
                }
                if (navigationFlow != null) {
                    navigationFlow.onNavigationStart();
                }
                if (restored) {
                    // On the restored path the route summary is rebuilt from saved data: style 1,
                    // preference from traffic setting 15, route unchanged, the saved origin, then
                    // state 121013.
                    putInt(KEY_ROUTE_STYLE, 1);
                    int preference = ServerProxyRegistry.getInstance().getTraffic().getItemValue(15);
                    RegionTable.getInstance();
                    putInt(KEY_ROUTE_PREFERENCE, preference);
                    putBoolean(KEY_ROUTE_CHANGED, false);
                    put(KEY_ORIGIN, origin);
                    scheduleState(121013);
                    break;
                }
                if (!this.fromRoutePlanning) {
                    // Live navigation goes to 121003, route planning to 121005.
                    scheduleState(121003);
                    break;
                }
                scheduleState(121005);
                break;
            // Action 9 accepts the new route.
            case 9:
                if (!avoidAllRequested && avoidSegmentRequested) {
                    int selected = getIntOrMinusOne(KEY_SELECTED_INDEX);
                    if (selected >= 0 && selected < segments.length && selected <= findSegmentBeyondRange()) {
                        put(KEY_ERROR_MESSAGE, audioContext.getResourceCacheBase().getString(24043));
                        scheduleState(100102);
                        break;
                    }
                }
                // Applies result 0 of the computed routes.
                audioContext.getRouteController().applyRoute(0, true, this);
                break;
            // Action 10 rebuilds the flow from a saved traffic response and marks it restored, so
            // actions 5, 7 and 8 and onBatchResult take their saved-route branches.
            case 10:
                {
                    restored = true;
                    TrafficProxy response = (TrafficProxy) get(KEY_TRAFFIC_RESPONSE);
                    putBoolean(KEY_RESTORED, true);
                    routeId = getIntOrMinusOne(KEY_ROUTE_ID);
                    routeStyle = getIntOrMinusOne(KEY_ROUTE_STYLE);
                    origin = response.getFromStop();
                    destination = response.getToStop();
                    segments = response.getTrafficSegments();
                    ResourceStore resources = audioContext.getResourceCacheBase();
                    StringResource formatter = audioContext.getStringFormatter();
                    LiteTheme theme = (LiteTheme) ((UiFactory) audioContext.getUiFactory()).getTheme();
                    formatter.formatTemplate(resources.getString(5025), new String[]{theme.getName()});
                    break;
                }
            case 11:
                // Action 11 toggles the setting between 1 and 3; going to 1 needs Bluetooth on,
                // otherwise it stays at 3 and state 121010 is shown.
                if (audioContext.getTrafficSettings().getRoute() != 1) {
                    if (!audioContext.getTrafficSettings().isBluetoothOn()) {
                        audioContext.getTrafficSettings().setRoute(3);
                        scheduleState(121010);
                        break;
                    }
                    audioContext.getTrafficSettings().setRoute(1);
                    break;
                }
                audioContext.getTrafficSettings().setRoute(3);
                break;
            // Action 12 plays the selected segment's alerts, but only when nothing is already
            // playing.
            case 12:
                if (!audioContext.getAudioPlayer().isPlaying()) {
                    int selected = getIntOrMinusOne(KEY_SELECTED_INDEX);
                    TrafficSegment segment = segments[selected];
                    if (segment.getIncidents() != null && segment.getIncidents().length > 0) {
                        // Queues one clip set per non-null incident, each built from the segment
                        // length and the incident's type, location, route and severity.
                        for (int index = 0; index < segment.getIncidents().length; index++) {
                            if (segment.getIncidents()[index] != null) {
                                TrafficIncident incident = segment.getIncidents()[index];
                                int length = segment.getLength();
                                AudioBuffer[] clips = audioContext.getAudioComposer().buildIncidentAudio(length, incident.getIncidentType(), incident.getLocation(), incident.getRoute(), incident.getSeverity());
                                audioContext.getAudioPlayer().queue(clips);
                                putBoolean(KEY_AUDIO_PLAYING, true);
                            }
                        }
                        break;
                    }
                    // A segment with no incidents plays clip 60, unless the flow's inherited
                    // currentState is 21002.
                    if (currentState != 21002) {
                        audioContext.getAudioPlayer().play(60);
                        putBoolean(KEY_AUDIO_PLAYING, true);
                    }
                }
                break;
            case 13:
                {
                    // Action 13 hands the active tracker, only while navigating, and the
                    // destination to the next screen through the store.
                    NavigationController navigationService = audioContext.getNavigationService();
                    RouteProgress activeState = navigationService.getTracker();
                    if (navigationService.isNavigating() && activeState != null) {
                        put(KEY_NAV_STATE, activeState);
                    }
                    put(KEY_DESTINATION, destination);
                    break;
                }
            case 15:
                // Action 15 stops audio only if action 12 set the playing key.
                if (get(KEY_AUDIO_PLAYING) != null) {
                    audioContext.getAudioPlayer().stop();
                }
                break;
            // Action 16 only flags a close request for whoever reads the store.
            case 16:
                putBoolean(KEY_CLOSE_REQUESTED, true);
                break;
            // Action 17 publishes the selected segment and whether it still lies ahead of the
            // driver.
            case 17:
                {
                    int selected = getIntOrMinusOne(KEY_SELECTED_INDEX);
                    if (selected >= 0 && selected < segments.length) {
                        TrafficSegment segment = segments[selected];
                        put(KEY_SELECTED_SEGMENT, segment);
                        int distanceToSegment = 0;
                        // The summed lengths before the selected segment give its start: lengths
                        // 400 and 600 put segment 2 at 1000.
                        for (int index = 0; index < selected; index++) {
                            if (segments[index] != null) {
                                distanceToSegment += segments[index].getLength();
                            }
                        }
                        boolean ahead;
                        // From route planning, the first segment never counts as ahead.
                        if (isSet(KEY_FROM_ROUTE_PLANNING) && selected == 0) {
                            ahead = false;
                        } else {
                            RouteProgress currentState;
                            int traveled;
                            if (navigationFlow != null && (currentState = navigationFlow.getRoute()) != null && currentState.getRoute() != null) {
                                // distance along the route up to the end of the current segment
                                int sum = 0;
                                // Route segments of 1000 and 2000 with segment index 1 and 500
                                // left in it give a sum of 3000 and 2500 traveled, so a selected
                                // segment starting at 3000 is ahead.
                                for (int index = 0; index <= currentState.getSegmentIndex(); index++) {
                                    sum += currentState.getRoute().getSegments()[index].getTotalLength();
                                }
                                traveled = currentState.getRemainingSegmentDistance() > 0 ? sum - currentState.getRemainingSegmentDistance() : sum;
                            } else {
                                traveled = 0;
                            }
                            ahead = distanceToSegment > traveled;
                        }
                        putBoolean(KEY_SEGMENT_AHEAD, ahead);
                        scheduleState(121015);
                        break;
                    }
                    // A selection outside 0 to length-1 goes to state 121016.
                    scheduleState(121016);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Handles route and image batches by status: 10 carries map images, 1 and 2 mean no new route,
     * 11 a new route, 7 its own state, 13 and 5 errors.
     */
    @Override
    public final void onBatchResult(int requestId, int status, Vector data) {
        if (status == 10) {
            if (data != null && data.size() != 0) {
                Vector images = new Vector();
                int zoomLevel = 0;
                for (int index = 0; index < data.size(); index++) {
                    DataBuffer element = (DataBuffer) data.elementAt(index);
                    // The zoom level is read from long 4 of an element that has more than 4 longs;
                    // the last such element wins.
                    if (element.longCount() > 4) {
                        zoomLevel = (int) element.readLong(4);
                    }
                    byte[] imageData = element.getBinary();
                    if (imageData != null) {
                        images.add(imageData);
                    }
                }
                boolean emptyImage;
                if (images.size() > 0) {
                    UiFactory uiFactory = (UiFactory) audioContext.getUiFactory();
                    emptyImage = false;
                    // Each pass overwrites emptyImage, so the last decoded image decides; each
                    // decoded image is released right after its size check.
                    for (int index = 0; index < images.size(); index++) {
                        Display2 image = uiFactory.decodeDisplay((byte[]) images.elementAt(index));
                        emptyImage = image.getWidth() == 0 && image.getHeight() == 0;
                        image.release();
                    }
                } else {
                    // With no images the flag stays false, so an empty list is stored and 121004
                    // is scheduled.
                    emptyImage = false;
                }
                if (emptyImage) {
                    scheduleState(121014);
                } else {
                    put(KEY_TRAFFIC_IMAGES, images);
                    putInt(KEY_ZOOM_LEVEL, zoomLevel);
                    scheduleState(121004);
                }
            }
        } else if (status == 1) {
            // Status 1 resumes navigation, then goes back to the saved route (121006), the live
            // map (121012) or the summary with the no-better-route flag (121005).
            if (navigationFlow != null) {
                navigationFlow.onNavigationStart();
            }
            if (restored) {
                put(KEY_ORIGIN, origin);
                put(KEY_DESTINATION, destination);
                scheduleState(121006);
            } else if (!this.fromRoutePlanning) {
                scheduleState(121012);
            } else {
                putBoolean(RouteSummaryKeys.KEY_NO_BETTER_ROUTE, true);
                scheduleState(121005);
            }
        } else if (status == 2) {
            // Status 2 does not resume navigation and has no live-navigation branch.
            if (restored) {
                put(KEY_ORIGIN, origin);
                put(KEY_DESTINATION, destination);
                scheduleState(121006);
            } else {
                putBoolean(RouteSummaryKeys.KEY_NO_BETTER_ROUTE, true);
                scheduleState(121005);
            }
        } else if (status == 11) {
            // Status 11 resumes navigation, plays clip 56 and moves to 121007.
            if (navigationFlow != null) {
                navigationFlow.onNavigationStart();
            }
            audioContext.getAudioPlayer().play(56);
            scheduleState(121007);
        } else if (status == 7) {
            scheduleState(121008);
        } else if (status == 13 || status == 5) {
            // A String as the first data element replaces the default message, which is resource
            // 42 for status 13 and 40 for status 5.
            String defaultMessage = status == 13 ? audioContext.getResourceCacheBase().getString(42) : audioContext.getResourceCacheBase().getString(40);
            String message = data != null && data.size() > 0 && data.elementAt(0) instanceof String
                    ? (String) data.elementAt(0) : defaultMessage;
            put(KEY_ERROR_MESSAGE, message);
            scheduleState(121009);
        }
    }

    /**
     * Receives the traffic reply to action 1; it stores the segments and, during navigation,
     * passes the traffic data to the route.
     */
    @Override
    public final void onResponse(ServerRequest proxy, int requestType) {
        ResourceStore resources = audioContext.getResourceCacheBase();
        TrafficProxy trafficProxy = (TrafficProxy) proxy;
        // On an empty or absent result, segments keeps its earlier value and message 1054 is shown
        // in state 100102.
        if (trafficProxy.getTrafficSegments() == null || trafficProxy.getTrafficSegments().length == 0) {
            put(KEY_ERROR_MESSAGE, resources.getString(1054));
            scheduleState(100102);
            return;
        }
        // Assigned and published only for a non-empty result.
        segments = trafficProxy.getTrafficSegments();
        put(KEY_TRAFFIC_RESPONSE, trafficProxy);
        // State 121001 is scheduled before the route bounds below are updated.
        scheduleState(121001);
        audioContext.getStringFormatter();
        // Only request types 1 and 2 with a navigation flow update the route.
        if ((requestType == 1 || requestType == 2) && navigationFlow != null) {
            RouteProgress currentState = navigationFlow.getRoute();
            if (currentState != null && currentState.getRoute() != null) {
                // The route's length less the way driven (getDistanceRemaining): what is left, e.g.
                // 12000 with 4500 driven gives 7500; findSegment spreads the delay over it.
                int traveled = currentState.getRoute().getDistance() - currentState.getDistanceRemaining();
                currentState.getRoute().setBounds(trafficProxy.getTrafficData(), traveled);
            }
        }
    }

    @Override
    public final void onError(ServerRequest proxy, int errorCode) {
        int requestType = proxy.getRequestId();
        // Error code 12 is dropped: no message, no state change, no parent handling.
        if (errorCode != 12) {
            // Failures of the traffic request with id 1 show message 1054 along with the id and
            // error code; all others go to the parent handler.
            if (proxy instanceof TrafficProxy && requestType == 1) {
                ResourceStore resources = audioContext.getResourceCacheBase();
                put(KEY_ERROR_MESSAGE, resources.getString(1054));
                putInt(KEY_STATUS_DETAIL, requestType);
                putInt(KEY_STATUS_CODE, errorCode);
                scheduleState(100102);
            } else {
                super.onError(proxy, errorCode);
            }
        }
    }

    public final boolean isFromRoutePlanning() {
        // Reads the store key directly, not the fromRoutePlanning field copied in action 1.
        return isSet(KEY_FROM_ROUTE_PLANNING);
    }

    /**
     * Actions that send a request to the server.
     */
    @Override
    public final boolean shouldInterceptCommand(int action) {
        boolean networkAction;
        // Only actions 1, 5 and 7 send a request, so only they return true.
        switch (action) {
            case 1:
            case 5:
            case 7:
                networkAction = true;
                break;
            default:
                networkAction = false;
                break;
        }
        return networkAction;
    }
}

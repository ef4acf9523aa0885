/*
 * Holds the route summary's state and drives the route, navigation and map services from
 * audioContext on its behalf. handleAction carries out numbered actions. These build or rebuild a
 * RouteProgress at a chosen step, move it, request routes, and toggle map, audio and alert
 * settings. Many of them then call scheduleState to feed an event back into the flow. Route
 * requests report to onBatchResult. On status 2 it stores routeId and a fresh RouteProgress; on
 * status 5 or 13 it stores a message under sentinelSmallY. When routePlanningModeKey is set and
 * server int 3 equals 3, the presenter registers itself with the task scheduler. onDue then checks
 * one segment per run until routeIndex passes the segment count.
 */
package com.fenvovel.module.nav.routesummary;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.audio.AudioPlayer;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.map.ui.MapOverlayView;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.module.nav.NavigationKeys;

import java.util.Vector;

/**
 * Route summary state.
 */
public final class RouteSummaryPresenter extends ServerFlow implements
        SatelliteListener, MapOverlayView, ModuleNotifier, Schedulable, RouteSummaryKeys {
    /** Whether the summary runs during navigation; read with the same 5045/5017 choice UiFlow makes on KEY_USER_INITIATED. */
    public static final Object NAVIGATING = KEY_USER_INITIATED;

    /**
     * This stays -1 until setLastRun stores a time. getLastRun returns it.
     */
    private long timestamp = -1L;
    /**
     * Null until action 2, 7, 31, 32 or 33, or a status-2 route result, builds it. Actions 8, 9,
     * 11 and 17 read it directly, so one of those builds must run first.
     */
    private RouteProgress routeProgress;
    private int stepCount = 0;
    /**
     * Stays -1 until a status-2 result stores the active route's getCount. Action 24 then compares
     * it with the live route, and action 27 tests whether it is still negative.
     */
    private int routeId = -1;
    /**
     * This is the next segment onDue checks. Case 31 resets it to 0.
     */
    private int routeIndex;
    /**
     * This is returned by getMaxZoomLevel. Nothing in this class changes it.
     */
    private int priority = 4;

    /**
     * Constructs RouteSummaryPresenter.
     */
    public RouteSummaryPresenter(final AudioHost sv,final ObjectStore data) {
        super(sv);
    }

    private NavigationController navigation() {
        return audioContext.getNavigationController();
    }

    private boolean hasActiveRoute() {
        return navigation().isRunning();
    }

    /**
     * Reads the controller's paused flag. Actions 2, 32 and 33 add one extra segment while it is
     * set.
     */
    private boolean isOffRoute() {
        return navigation().isPaused();
    }

    private com.fenvovel.framework.nav.RouteProgress currentStep() {
        return navigation().getTracker();
    }

    /**
     * The selected index applies only within 0 to getStepCount()-1, which is segments plus one
     * positions. A missing key reads -1 and leaves the step unchanged.
     */
    private void selectCurrentStep() {
        if (routeProgress != null) {
            final int index = getIntOrMinusOne(selectedStepIndexKey);
            if (index >= 0 && index < routeProgress.getStepCount()) {
                putBoolean(stepStateChangedKey, true);
                routeProgress.stepIndex = index;
            }
        }
    }

    private MapView mapView() {
        return audioContext.getMapView();
    }

    private RouteController routeController() {
        return audioContext.getRouteController();
    }

    private RouteResult activeRoute() {
        return routeController().getActiveRoute();
    }

    private AudioPlayer audioPlayer() {
        return audioContext.getAudioPlayer();
    }

    @Override
    public final int getMinZoomLevel() {
        return 0;
    }


    /** {@inheritDoc} */
    @Override
    public final void onStatusChanged(final byte status, final byte info) {
        // Only the info byte is kept, under sentinelB. status is ignored, and 100104 is scheduled
        // on every call.
        putInt(sentinelB, info);
        scheduleState(100104);
    }

    /** {@inheritDoc} */
    @Override
    public final void onSatelliteData(final GpsData[] data, final int time, final byte nry) {
    }

    /** {@inheritDoc} */
    @Override
    protected final void handleAction(final int actionId) {

        switch (actionId) {
            case 2: {
                int segment = 0;

                if (hasActiveRoute()) {
                    // Takes the tracker's segment plus one, plus one more when paused. Segment 3
                    // gives step 4, or 5 when paused; without running navigation the step is 0.
                    segment = currentStep().getSegmentIndex() + 1;
                    if (isOffRoute()) {
                        ++segment;
                    }
                }

                routeProgress = new RouteProgress(routeController(), segment, audioContext);
                audioContext.getResourceCacheBase();
                audioContext.getStringResource();
                break;
            }

            case 3: {
                scheduleState(hasActiveRoute() ? 120002 : 120003);
                break;
            }

            case 4: {
                // 120004 needs navigation that is running and not paused. If either condition
                // fails, 120005 is scheduled.
                scheduleState(hasActiveRoute() && !isOffRoute() ? 120004 : 120005);
                break;
            }

            case 5: {
                Stop finishStop = (Stop) get(toStopKey);
                Stop startStop = (Stop) get(fromStopKey);
                // Both values read -1 when absent and are passed on unchanged. The result comes
                // back through onBatchResult on this presenter.
                int destIndex = getIntOrMinusOne(routeStyleChoiceKey);
                int destSide = getIntOrMinusOne(restrictionMaskKey);

                // The overlay is added before the route is requested. The start stop is passed
                // before the finish stop.
                mapView().addOverlay(this);

                routeController().requestRouteBetween(startStop, finishStop, destIndex,
                        destSide, this);

                break;
            }

            case 6: {
                routeController().stopNavigation();
                break;
            }

            case 7: {
                putBoolean(stepsInitializedKey, true);
                putBoolean(stepStateChangedKey, true);
                putBoolean(routeSelectedKey, false);

                int stepIndex = getIntOrMinusOne(selectedStepIndexKey);
                // A missing index reads -1. Like any negative value, it starts the progress at
                // step 0.
                if (stepIndex < 0) {
                    stepIndex = 0;
                }

                // routePlanningModeKey is read before the progress is rebuilt. Periodic checks start only
                // when it is set and server int 3 equals 3.
                final boolean bool = isSet(routePlanningModeKey);
                routeProgress = new RouteProgress(routeController(), stepIndex, audioContext);

                // 120008 is scheduled when any step in the window fails isStepValid; otherwise
                // 120007 is scheduled.
                if (!routeProgress.isAllVisible()) {
                    scheduleState(120008);
                } else {
                    scheduleState(120007);
                }
                audioContext.getResourceCacheBase();
                audioContext.getStringResource();
                if (bool) {
                    if (getServerInt((short) 3) == 3) {
                        audioContext.getTaskScheduler().addTask(this);
                    }
                }
                break;
            }

            case 8: {
                // The step moves only when the window around it is fully valid. Otherwise 120008
                // is scheduled and the step stays where it is.
                if (routeProgress.isAllVisible()) {
                    if (routeProgress.retreat(this)) {
                        putBoolean(stepStateChangedKey, true);
                        putBoolean(routeSelectedKey, true);
                    } else {
                        // At the first step, retreat returns false and stepStateChangedKey is
                        // cleared.
                        putBoolean(stepStateChangedKey, false);
                    }
                } else {
                    scheduleState(120008);
                }
                break;
            }

            case 9: {
                // direction true asks for a route-option check even when the whole window is
                // loaded.
                routeProgress.updateRouteView(this, true);
                break;
            }

            case 10: {
                routeController().stopNavigation();
                break;
            }

            case 11: {
                if (routeProgress.isAllVisible()) {
                    if (routeProgress.advance(this)) {
                        putBoolean(stepStateChangedKey, true);
                        putBoolean(routeSelectedKey, true);
                    } else {
                        putBoolean(stepStateChangedKey, false);
                    }
                } else {
                    scheduleState(120008);
                }
                break;
            }

            case 13: {
                getIntOrMinusOne(selectedStepIndexKey);
                break;
            }
            case 14: {
                // Mode 1 becomes 3. Any other mode becomes 3 with event 120009 when Bluetooth is
                // off, or 1 when it is on.
                int ansAlertMode = audioContext.getAlertSettings().getRoute();
                if (ansAlertMode == 1) {
                    audioContext.getAlertSettings().setRoute(3);
                } else {
                    if (!audioContext.getAlertSettings().isBluetoothOn()) {
                        audioContext.getAlertSettings().setRoute(3);
                        scheduleState(120009);
                    } else {
                        audioContext.getAlertSettings().setRoute(1);
                    }
                }
                break;
            }
            case 15: {
                if (hasActiveRoute()) {
                    com.fenvovel.framework.nav.RouteProgress currentStep = currentStep();

                    if (currentStep != null) {
                        // The tracker is stored only while navigation runs and a tracker exists.
                        put(progressKey, currentStep());
                    }
                }
                break;
            }
            case 16: {
                if (audioPlayer() != null) {
                    // The player is stopped only if one exists. The navigation listener is then
                    // cleared with a null RouteProgress.
                    audioPlayer().stop();
                }

                audioContext.getNavigationMonitor().setNavListener((com.fenvovel.framework.nav.RouteProgress) null);
                break;
            }
            case 17: {
                // Rebuilds at step 0 only when the captured route's getCount differs from the
                // active route's. The current step is lost on rebuild.
                if (routeProgress.route.getCount() != activeRoute().getCount()) {
                    routeProgress = new RouteProgress(routeController(), 0, audioContext);
                }
                break;
            }

            case 19: {
                mapView().onResume();
                break;
            }
            case 20: {
                mapView().onPause();
                break;
            }

            case 21: {
                scheduleState(120011);
                break;
            }
            case 22: {
                putBoolean(routeChangedKey, true);
                putBoolean(stepStateChangedKey, true);
                break;
            }
            case 23: {
                putBoolean(stepsInitializedKey, true);
                putBoolean(stepStateChangedKey, true);
                putBoolean(routeSelectedKey, true);
                selectCurrentStep();
                break;
            }
            case 24: {
                // Skipped until a route result has stored routeId. After that, a missing active
                // route or a changed getCount schedules 120012.
                if (routeId != -1) {
                    final RouteResult route = activeRoute();
                    if (route == null || routeId != route.getCount()) {
                        scheduleState(120012);
                    }
                }
                break;
            }

            case 25:
            {
                if (removeBoolean(NavigationKeys.initKey)) {
                    scheduleState(120014);
                }
                break;
            }
            case 26:
            {
                audioContext.getMapModel().refresh();
                break;
            }
            case 27:
                // A negative routeId, meaning no status-2 result yet, gives 120002; otherwise 2 is
                // scheduled.
                scheduleState(routeId < 0 ? 120002 : 2);
                break;

            case 29:
                if (isSet(routePlanningModeKey)) {
                    scheduleState(120004);
                }
                break;

            case 30:
                if (removeBoolean(stepsInitializedKey)) {
                    scheduleState(120016);
                }

                else {
                    scheduleState(120015);
                }

                break;

            case 31:

                if (isSet(routeRebuiltKey)) {
                    routeProgress = new RouteProgress(routeController(), 0, audioContext);
                    // routeIndex returns to 0, so onDue checks the rebuilt route from its first
                    // segment.
                    routeIndex = 0;

                    if (getServerInt((short) 3) == 3) {
                        // The task is removed before it is added again. This happens only under
                        // the same server-int condition that action 7 uses.
                        audioContext.getTaskScheduler().removeTask(this);
                        audioContext.getTaskScheduler().addTask(this);
                    }
                }

                break;

            case 32: {
                int segment = 0;

                if (hasActiveRoute()) {
                    segment = currentStep().getSegmentIndex() + 1;
                    if (isOffRoute()) {
                        ++segment;
                    }
                }

                routeProgress = new RouteProgress(routeController(), segment, audioContext);

                // select the step just before the current one, skipping steps that follow a type 4 step

                int index = 0;

                // Only i = stepIndex-1 can match. With stepIndex 5, i = 4 is chosen when
                // getStepType(3), the end type of step 2, is not 4; otherwise index stays 0.
                // stepIndex 0 also gives 0.
                for (int i = 0; i < routeProgress.getStepCount(); i++) {
                    if ((i == routeProgress.getStepCount() - 1 || i <= 0
                            || routeProgress.getStepType(i-1) != 4)
                            && routeProgress.isCurrent(i+1)) {
                        index = i;
                        break;
                    }

                }

                // The index goes through selectedStepIndexKey so that selectCurrentStep applies
                // its bounds check and sets stepStateChangedKey.
                putInt(selectedStepIndexKey, index);
                selectCurrentStep();

                break;
            }
            case 33:
                int segment = 0;

                if (hasActiveRoute()) {
                    segment = currentStep().getSegmentIndex() + 1;
                    if (isOffRoute()) {
                        ++segment;
                    }
                }

                // Uses the same start step as actions 2 and 32, but selects no step.
                routeProgress = new RouteProgress(routeController(), segment, audioContext);

                break;

            case 34:
                // Called through a static RouteSummaryPage method, so no page instance is needed.
                RouteSummaryPage.clearRouteDecorations();
                break;

            default:
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onBatchResult(final int id, final int status, final Vector results) {
        // Any status other than 0, 2, 5, 8 or 13 changes no state and schedules nothing.
        switch (status) {
            case 2:
                // The route's getCount becomes routeId, which actions 24 and 27 check later.
                routeId = activeRoute().getCount();
                // As in action 7, this flag together with server int 3 decides whether periodic
                // segment checks start.
                final boolean bool = isSet(routePlanningModeKey);
                routeProgress = new RouteProgress(routeController(), 0, audioContext);
                routeIndex = 0;
                if (bool) {
                    if (getServerInt((short) 3) == 3) {
                        audioContext.getTaskScheduler().addTask(this);
                    }
                }

                scheduleState(120001);
                break;

            case 8:
                // Status 8 is ignored while the flow is in state 20016.
                if (currentState != 20016) {
                    scheduleState(120007);
                }
                break;

            case 0:
                scheduleState(120002);
                break;

            case 5:

            case 13: {
                // Statuses 5 and 13 share this branch. The route is reset, and the first result
                // element replaces the default text if it is a String.
                routeController().resetRoute();

				/*
				 * Without a message in the results, the text with ID 42 is shown.
				 */

                String text = audioContext.getResourceCacheBase().getString(42);

                if ((results != null) && (results.size() > 0) &&
                    (results.elementAt(0) instanceof String)) {
                    text = (String) results.elementAt(0);
                }

                put(sentinelSmallY, text);
                // The message and the flag go under the keys that RouteSummaryKeys also names
                // confirmMessageKey and confirmVariantKey.
                putBoolean(routeFailedKey, true);
                scheduleState(120006);

                break;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int getMaxZoomLevel() {return priority;}

    /** {@inheritDoc} */
    @Override
    public final void setLastRun(final long time) {
        timestamp = time;
    }

    /**
     * Gets the route progress.
     * @return route progress
     */
    final RouteProgress getRouteProgress() {
        return routeProgress;
    }

    /**
     * Checks the next route segment, or stops once all segments are checked.
     * @param time executing time
     */
    @Override
    public final void onDue(final long time) {
        // Nothing happens while thread 0 is inactive or no route is active; routeIndex then keeps
        // its value.
        if (ThreadRegistry.getThread(0).isActive()) {
            final RouteResult route = activeRoute();

            if (route != null) {
                // routeIndex runs from 0 up to the segment count inclusive. With 3 segments, the
                // runs check 0, 1, 2 and 3, and the fifth run removes the task.
                if (routeIndex > route.getSegmentCount()) {
                    audioContext.getTaskScheduler().removeTask(this);
                } else {
                    routeController().checkRoute(this, routeIndex);
                    ++routeIndex;
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void setZoomLevel(final int alignment) {
        audioContext.getMapModel();
    }

    /** {@inheritDoc} */
    @Override
    public final void onMapDragged(){

    }

    /** {@inheritDoc} */
    @Override
    public final long getLastRun() {return timestamp;}

    /** {@inheritDoc} */
    @Override
    public final long getInterval() {return 3000L;}

    /** {@inheritDoc} */
    @Override
    protected final void onDeactivate() {
        AppContext.getInstance().getMapControl().deactivate();
    }
}

/*
 * Runs the moving-map navigation screen as a state model: numbered UI actions arrive in
 * handleAction, route-provider and nav-core results in onBatchResult, and engine and traffic
 * events in onEvent, and each is turned into scheduled states plus values stored under the keys
 * from MovingMapKeys. A trip normally goes action 1 (read destination, hide map decorations, get a
 * location, request routes), then route responses, then startNavigation on the engine, then a
 * stream of NavInfo updates that refill mapEventData and navMapPosition. Deviation statuses sample
 * GPS into a five-slot ring and either trigger a reroute check at once or defer it while an
 * avoid-incident reroute is pending. releaseNavigation and stopNavEngine tear the session down,
 * and onEntered finishes it once.
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.map60.MapViewBase;
import com.fenvovel.map60.TrafficMapView;
import com.fenvovel.ui.uilite.android.SuggestManager;
import com.fenvovel.ui.uilite.DimensionValues;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.MapViewScreen;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public class MovingMapModel extends com.fenvovel.module.map.AbstractMapFlow implements
		com.fenvovel.framework.map.ui.MapOverlayView, com.fenvovel.framework.module.ModuleCallback,
		com.fenvovel.framework.module.ModuleNotifier, com.fenvovel.framework.traffic.TrafficContext,
		com.fenvovel.module.nav.DrivingStateListener, com.fenvovel.module.nav.NavigationListener, MovingMapKeys {

	/**
	 * Returned by getMaxZoomLevel when the position is heading-up, or when there is no position
	 * and detail mode is on.
	 */
	private static int nearZoomLevel = 4;
	/**
	 * Returned by getMaxZoomLevel in the other cases, and also the highest level the arrival-view
	 * zoom loop in onEvent may reach.
	 */
	private static int farZoomLevel = 3;
	/**
	 * Returned by getMinZoomLevel as the minimum zoom when the position is not heading-up, or when
	 * there is no position and overview mode is on.
	 */
	private static int northUpMode = 1;
	/**
	 * Returned by getMinZoomLevel as the minimum zoom in the heading-up or detail case.
	 */
	private static int headingUpMode = 2;
	// delay before switching the map panel between GPS and cell location display
	private static long stateChangeDelayMillis = 30 * 1000;
	/**
	 * Upper bound for the altitude written into each cell-based sample: the sample's getTileY
	 * value is copied in, but never more than this.
	 */
	private static int maxCellAccuracy = 50;

	/**
	 * When set, the next spoken prompt that arrives while audio is playing or speech is recording
	 * clears it and shows the stored UI flow through a RouteFlowDisplayTask on the UI thread.
	 */
	public static boolean pendingRouteFlowDisplay = false;
	/**
	 * Route choices from response code 4, kept so startRouteFetch can pass them back to
	 * requestRouteByIds with the chosen index.
	 */
	private Vector routeResponseData;
	/**
	 * Created lazily in onEvent and copied from the engine tracker on each update, so sampling
	 * points ahead never moves the real tracker.
	 */
	private com.fenvovel.framework.nav.RouteProgress navInfoSampler;
	/**
	 * Index read from routeIndexKey with getIntOrMinusOne just before a route is fetched by id.
	 */
	private int routeRequestId;
	/**
	 * Counts NavInfo updates in the deviation state after an automatic switch to overview; once it
	 * passes 2 the model returns to detail mode and resets it.
	 */
	private long deviationTicks;
	private com.fenvovel.module.nav.MapEventData mapEventData;
	/**
	 * Set to 1 by action 10 and to 3 by handleRoamingCheck; it picks the server keys for the
	 * roaming prompt and is passed to setAlertMode in actions 12 and 19.
	 */
	private int navigationMode;
	/**
	 * Set by action 10; startNavigation forces mapMode to 0 while it is true.
	 */
	private boolean inRoaming;
	/**
	 * Mode chosen by action 16 (2) or 17 (1), applied later by action 12 when navigationMode is 3.
	 */
	private int pendingNavMode;
	/**
	 * 2 when the traffic summary should show a message, 1 otherwise, as passed to
	 * TrafficSummaryProxy.request.
	 */
	private int trafficSummaryType;
	/**
	 * Created on first use by getTrafficService and cleared by releaseNavigation, so the next
	 * session after a release gets a new one.
	 */
	private com.fenvovel.framework.traffic.TrafficSession trafficService;
	/**
	 * Time of the last switch between usable GPS and cell location; handleGpsStatus only flips the
	 * map panel once the new state has lasted longer than stateChangeDelayMillis.
	 */
	private long gpsStateChangeTime;
	/**
	 * Read from destinationKey in action 1 or from the trip history in restoreRouteState;
	 * startNavigation reads its label and coordinates, so it must be set before action 5.
	 */
	private com.fenvovel.framework.stops.Stop destinationStop;
	/**
	 * Read from routeAddressKey; reportRouteStat uses its POI to measure how close the trip ended
	 * to the destination and then clears it.
	 */
	private com.fenvovel.framework.address.Address routeAddress;
	/**
	 * Number of filled slots in deviationSamples, rising by one per deviation status and held at
	 * 5.
	 */
	private int deviationSampleCount;
	/**
	 * Slot that the next deviation sample goes into; it wraps from 4 back to 0.
	 */
	private int deviationSampleIndex;
	/**
	 * 7: offline route
	 */
	private int routeType;
	/**
	 * Cycles from 0 to 10 over NavInfo updates: counts 0 to 4 show the remaining distance, 5 to 10
	 * the arrival time. stopNavEngine puts it back to 0.
	 */
	private int reportCounter;
	/**
	 * a reroute request is being fetched
	 */
	private boolean routeRequestPending;
	/**
	 * route option, e.g. 4: use tolls
	 */
	private int routeOptionType;
	/**
	 * Read from useGpsKey in action 1; when set the destination stop is marked as the current
	 * location.
	 */
	private boolean useGpsLocation;
	/**
	 * route is requested with the live GPS location.
	 */
	private boolean useLiveRoute = false;
	/**
	 * time when nav is started, moved on with each route update check.
	 */
	private long navStartTime;
	/**
	 * Set once checkRouteOption returns false, which stops the periodic route option checks until
	 * startNavigation clears it.
	 */
	private boolean routeUpdateCheckFailed = false;
	/**
	 * Current nav prompt event.
	 */
	private com.fenvovel.framework.nav.NavPromptEvent lastNavEvent;
	/**
	 * Time of the last traffic summary request, used to throttle requests to one every 5 seconds.
	 */
	private long lastTrafficSummaryTime;
	/**
	 * Stat 731 record, created on the first route response when the collector has that stat, and
	 * ended and cleared by reportRouteStat.
	 */
	private com.fenvovel.framework.stat.Stat statRecord;
	/**
	 * Set when statRecord is created; reportRouteStat writes the time since then under id 10012.
	 */
	private long routeStartTime;
	/**
	 * Each new controller is created only after the old one is stopped and dropped, so at most one
	 * runs at a time.
	 */
	private CurrentLocationRouteHandler routeRequestController;
	/**
	 * Attached in action 1; startNavigation and requestRouteChoices release it and set it to null,
	 * and restore the map decorations at the same time.
	 */
	private com.fenvovel.module.map.sdkmap.MapLocationTracker cellLocationTracker;
	private MapFeatureBuilder mapFeatureBuilder;
	private NavSessionHolder navSessionHolder;
	private MovingMapListener listener;
	/**
	 * route point samples collected at the time of deviation
	 */
	private com.fenvovel.framework.gps.GpsData[][] deviationSamples = new com.fenvovel.framework.gps.GpsData[5][];
	/**
	 * Traffic status for trafficRoute; onEvent passes it to the map only while the tracker is
	 * still on that same route object.
	 */
	private com.fenvovel.framework.traffic.TrafficStatus trafficStatus = null;
	/**
	 * Route the tracker was on when trafficStatus was stored, compared by reference in onEvent.
	 */
	private com.fenvovel.framework.route.RouteResult trafficRoute = null;
	/**
	 * While true, a deviation status is not checked at once but recorded in pendingDeviationCheck.
	 */
	private boolean deferDeviationCheck = false;
	/**
	 * Records a deviation that arrived while checks were deferred; setDeviationDeferred(false)
	 * replays it with checkDeviation.
	 */
	private boolean pendingDeviationCheck = false;
	/**
	 * True while an avoid-incident reroute is outstanding; a route response then stops the engine,
	 * and response code 11 or stopAvoidIncident clears it.
	 */
	private boolean avoidIncidentReroute = false;
	private boolean avoidIncidentRequested = false;
	/**
	 * Timeout task queued on threadPool while the user picks a route; cancelRouteTask stops it.
	 */
	private TimeoutTask routeChoiceTask = null;
	/**
	 * Request id carried by the last server or comm error response, or -1 when the response had
	 * none; action 6 and response code 13 both branch on it.
	 */
	private int failedRequestId = -1;
	/**
	 * the current location on the nav map.
	 */
	private com.fenvovel.framework.map.MapModel navMapPosition = null;
	private boolean routeShown = false;
	/**
	 * True while the nav map shows the arrival view; the first non-arrival update afterwards
	 * resets the sign height and the zoom level.
	 */
	private boolean arrivalViewShown = false;
	/**
	 * Set once per route request when a non-alert traffic event arrives and traffic is allowed;
	 * each new route request clears it.
	 */
	private boolean incidentCheckDone = false;
	/**
	 * Must be true when the first route response arrives, otherwise handleRouteResponse releases
	 * navigation instead of going on.
	 */
	private boolean isRequestRoute = false;
	/**
	 * Arrival time of day, worked out at the start of each reportCounter cycle and cleared by
	 * stopNavEngine.
	 */
	private String arrivalTimeText = "";
	/**
	 * Set when deviation handling switched to overview on its own, so it knows to switch back to
	 * detail later.
	 */
	private boolean autoOverviewOn = false;
	/**
	 * Keeps onEntered from reporting the route stat and queueing ActionTask(4) more than once.
	 */
	private boolean releasedOnce = false;
	/**
	 * True while the user drags the map; refreshMapView then keeps the dragged position instead of
	 * following the vehicle.
	 */
	private boolean panningMode = false;
	/**
	 * Set by setZoomLevel when the user changes the level; updateNavMode only uses the saved
	 * per-mode levels while it is set.
	 */
	private boolean userZoomed = false;
	/**
	 * Whether the last GPS status had no usable GPS quality; compared with the new status to
	 * detect a switch.
	 */
	private boolean usingCellLocation = false;
	/**
	 * Orientation the map was last centered for; -1 makes the next panning refresh center it
	 * again.
	 */
	private int lastOrientation = -1;
	/**
	 * Cleared before each NavInfo is handled and set when the engine is paused or the destination
	 * is under 100 away; updateNavMode posts 118035 instead of 118011 while it is set.
	 */
	private boolean positionPaused = false;
	/**
	 * Makes the one-time start steps in startNavigation run only on the first start; handleBackKey
	 * also reads it to decide whether to ask before leaving.
	 */
	private boolean navStartHandled = false;
	/**
	 * Time of the last power wake-up near a turn, so wake-ups are at least 20 seconds apart.
	 */
	private long lastTalkbackTime = -1;
	/**
	 * Time of the last position update that was not slow; five minutes of slow updates after it
	 * end the trip.
	 */
	private long slowSinceTime = -1L;
	/**
	 * Always changed through setDeviated, which mirrors it under deviatedKey for the UI.
	 */
	private boolean deviated = false;
	/**
	 * True until the first NavInfo update that handleNavPosition lets through; a pause on that
	 * first update is treated as no route.
	 */
	private boolean firstNavUpdate = true;
	/** the configured map zoom level for detail mode */
	private int detailZoomLevel = -1;
	/** the configured map zoom level for overview mode */
	private int overviewZoomLevel = -1;
	/**
	 * Makes the stat setup, prompt wait and destination scan in handleRouteResponse run only on
	 * the first successful response.
	 */
	private boolean firstRouteResponse = true;
	/**
	 * This and the next three fields hold the route progress of the last on-route update, so
	 * requestDeviationReroute in action 7 starts from where the vehicle left the route.
	 */
	private int deviationSegmentIndex = 0;
	private int deviationEdgeIndex = 0;
	private int deviationShapeIndex = 0;
	private int deviationPointOffset = 0;
	/**
	 * Visibility saved by hideMapDecorations and put back by restoreMapDecorations, together with
	 * the two fields below.
	 */
	private boolean savedPoiLayerVisible = false;
	private boolean savedTrafficLayerVisible = false;
	private boolean savedDecorationVisible = false;
	/**
	 * Pairs hideMapDecorations with restoreMapDecorations, so a second hide cannot overwrite the
	 * saved visibility with hidden values.
	 */
	private boolean decorationsHidden = false;
	/**
	 * Set in action 1 when the platform is in simple mode; it changes how locations lead to route
	 * requests and which map features are drawn.
	 */
	private boolean simpleMode = false;
	private boolean navStarted = false;
	protected boolean released = false;
	/**
	 * Set when traffic clears, so the map is refreshed once when traffic data comes back.
	 */
	private boolean trafficRefreshPending = true;
	private com.fenvovel.framework.thread.ThreadManager threadPool;
	private com.fenvovel.framework.data.ObjectStore dataCache;
	private com.fenvovel.framework.nav.NavigationController navEngine;
	private com.fenvovel.framework.account.Account account;
	private com.fenvovel.module.nav.AlertModeHelper alertModeHelper;

	/**
	 * Registers the model as the engine's listener and sets engine mode 1 before anything else,
	 * then publishes the platform's simple-mode flag for the UI.
	 */
	public MovingMapModel(com.fenvovel.framework.audio.AudioHost context,
			com.fenvovel.framework.data.ObjectStore dataCache, com.fenvovel.framework.thread.ThreadManager threadPool,
			com.fenvovel.framework.nav.NavigationController navEngine) {
		super(context);
		this.threadPool = threadPool;
		this.dataCache = dataCache;
		this.navEngine = navEngine;
		this.navEngine.registerListener(this);
		this.navEngine.setMode(1);
		this.account = null;
		// The alert helper is a shared singleton: the first model creates it and later models
		// reuse the same instance.
		if (com.fenvovel.module.nav.AlertModeHelper.sInstance == null) {
			com.fenvovel.module.nav.AlertModeHelper.sInstance = new com.fenvovel.module.nav.AlertModeHelper();
		}
		alertModeHelper = com.fenvovel.module.nav.AlertModeHelper.sInstance;
		boolean useSimpleMode = context.getPlatform().isSimpleMode();
		putBoolean(simpleModeKey, useSimpleMode);
		((MapViewBase) context.getMapController()).setPanning(false);
	}

	private void backToHome() {
		logMessage(this + ":: doBackHome()");
		// The routes and the running state are read before releaseNavigation, which stops the
		// engine and resets the route, so the target state reflects what was active on entry.
		com.fenvovel.framework.route.RouteResult[] routes = audioContext.getRouting().getRouteArray();
		// go to the main menu while the engine is running or routes are available
		boolean goingMainMenu = navEngine.isRunning() || routes != null;
		releaseNavigation();
		putBoolean(com.fenvovel.module.nav.NavigationKeys.dialogShownKey, true);
		putBoolean(com.fenvovel.module.nav.NavigationKeys.gpsReadyKey, true);
		// 118018 when navigation was running or routes existed, 118028 otherwise.
		scheduleState(goingMainMenu ? 118018 : 118028);
	}

	private void startNavigation() {
		// While roaming, navigation always starts with mapMode 0, whatever mode was selected.
		if (inRoaming) {
			super.mapMode = 0;
		}
		putInt(navModeKey, super.mapMode);
		logMessage("Moving map model :: start navigaiton");
		com.fenvovel.nav.NavStateMachine.strictRouting = true;
		boolean useSimpleMode = audioContext.getPlatform().isSimpleMode();
		putBoolean(simpleModeKey, useSimpleMode);
		routeUpdateCheckFailed = false;
		deferDeviationCheck = false;
		pendingDeviationCheck = false;
		navStartTime = System.currentTimeMillis();
		lastNavEvent = null;
		// The engine is prepared before the deviation flag and panning state are reset and before
		// a new route is handed to it.
		this.navEngine.prepare();
		setDeviated(false);
		panningMode = false;
		((MapViewBase) audioContext.getMapController()).setPanning(false);
		if (mapEventData != null) {
			mapEventData.panning = false;
		}
		// Stop any route-loading or deviation controller, so its callbacks cannot reach a
		// navigation that is starting again.
		if (routeRequestController != null) {
			routeRequestController.stop();
			routeRequestController = null;
		}
		// The cell tracker only serves route requests before navigation; releasing it also
		// restores the map decorations that action 1 hid.
		if (cellLocationTracker != null) {
			cellLocationTracker.release();
			cellLocationTracker = null;
			restoreMapDecorations();
		}
		com.fenvovel.module.nav.DrivingStateDetector.getInstance().start(audioContext, this);
		// A new route progress is built on every start, bound to the active route and installed as
		// the location manager's nav listener.
		com.fenvovel.framework.nav.RouteProgress routeProgress = audioContext.getRouteProgressFactory()
				.createProgress(audioContext.getGpsProvider());
		routeProgress.setRoute(getRouteManager().getActiveRoute());
		audioContext.getLocationManager().setNavListener(routeProgress);
		if (getRouteManager().getActiveRoute() != null) {
			audioContext.getStatusReporter().setRouteId("" + getRouteManager().getActiveRoute().getId());
		}
		// no automatic prompts for offline routes
		if ((this.routeType & 7) != 7) {
			// Option bit 4 with regional traffic on plays prompt 61, otherwise prompt 28, and
			// neither plays over audio that is already running. This test masks with 7, so
			// routeType 15 skips the prompts too, while the traffic test further down only skips
			// routeType exactly 7.
			if ((routeOptionType & 4) == 4 && !com.fenvovel.module.i18n.RegionalFeatures.getInstance().trafficOff) {
				if (!audioContext.getAudioPlayer().isPlaying()) {
					audioContext.getAudioPlayer().play(61);
				}
			} else if (!audioContext.getAudioPlayer().isPlaying()) {
				audioContext.getAudioPlayer().play(28);
			}
		}
		// Reset the saved on-route position so a reroute before the first NavInfo update starts
		// from the route's beginning.
		deviationSegmentIndex = 0;
		deviationEdgeIndex = 0;
		deviationShapeIndex = 0;
		deviationPointOffset = 0;
		com.fenvovel.framework.nav.NavigationController engine = this.navEngine;
		int type = this.routeType;
		// destination label: name, street and city, or the coordinates
		String destinationName = destinationStop.getLabel();
		if (destinationName == null || destinationName.length() == 0) {
			destinationName = destinationStop.getName();
			if (destinationName == null || destinationName.length() == 0) {
				destinationName = destinationStop.getStreet();
				String city = destinationStop.getCity();
				if (destinationName != null && destinationName.length() > 0) {
					if (city != null && city.length() > 0) {
						destinationName = destinationName + ", " + city;
					}
				} else {
					// This puts a dot before the last five digits, so 3739512 becomes "37.39512"
					// and -12207712 becomes "-122.07712".
					String latitudeText = com.fenvovel.res.LocaleFormatter.formatCoordinate(destinationStop.getLatitude());
					String longitudeText = com.fenvovel.res.LocaleFormatter.formatCoordinate(destinationStop.getLongitude());
					com.fenvovel.framework.res.ResourceStore strings = audioContext.getResourceCacheBase();
					destinationName = strings.getString(2025) + " " + latitudeText + "," + strings.getString(2026)
							+ " " + longitudeText;
				}
			}
		}
		// The active route must not be null here, since its id is passed to the engine together
		// with every route from the manager.
		engine.startRoute(type, destinationName, getRouteManager().getRouteArray(),
				getRouteManager().getActiveRoute().getId());
		// traffic is only used for routes that are not offline
		if (this.routeType != 7) {
			com.fenvovel.framework.traffic.TrafficSession traffic = getTrafficService();
			if (traffic != null) {
				// The session gets this model for callbacks and the engine tracker for route
				// progress.
				traffic.attachModule(this);
				traffic.attachNavigator(this.navEngine.getTracker());
			}
		}
		putBoolean(com.fenvovel.module.nav.NavigationKeys.dialogShownKey, true);
		// The start state, browser history trim (only the top page stays) and UI resets run only once per model, even when navigation
		// restarts.
		if (!navStartHandled) {
			navStartHandled = true;
			// Moving to state 100002, trimming the browser stack to its top page and resetting
			// search state happen once per model.
			scheduleState(100002);
			clearBrowserStack(false);
			com.fenvovel.module.addressbook.SearchSuggestions.getInstance().resetAll();
			SuggestManager.getInstance().setListener(null);
			com.fenvovel.browsercore.framework.BrowserCore.getInstance().reset();
		}
		// Every request and deviation flag is cleared last, once the engine runs with the new
		// route.
		isRequestRoute = false;
		navStarted = true;
		routeRequestPending = false;
	}

	private void startRouteFetch() {
		// The route-choice timeout is stopped first, since the user has now picked a route.
		cancelRouteTask();
		routeRequestId = getIntOrMinusOne(routeIndexKey);
		audioContext.getRouting().requestRouteByIds(routeRequestId, routeResponseData, this);
	}

	/*
	 * from the panning map it goes back to the nav map; otherwise it confirms
	 * exiting nav or goes home.
	 */
	private void handleBackKey() {
		if (panningMode) {
			userZoomed = false;
			panningMode = false;
			((MapViewBase) audioContext.getMapController()).setPanning(false);
			audioContext.getMapView().getBreadcrumbLayer().clear();
			refreshMapView();
		} else if (navStartHandled && (navEngine != null ? !navEngine.isPaused() : true)) {
			scheduleState(118021);
		} else {
			backToHome();
		}
	}

	private void cancelRouteTask() {
		// Safe to call more than once: the task is stopped only when one exists and is then
		// dropped.
		if (routeChoiceTask != null) {
			routeChoiceTask.stop();
			routeChoiceTask = null;
		}
	}

	private void avoidIncident() {
		logMessage("MovingMapModel :: doAvoidIncident");
		// Deviation checks are deferred while the short reroute is pending; deviations in the
		// meantime are replayed when the deferral ends.
		setDeviationDeferred(true);
		this.avoidIncidentReroute = true;
		audioContext.getRouting().requestRerouteShort(navEngine.getTracker(), 0, 0, null, this);
	}

	private void stopAvoidIncident() {
		setDeviationDeferred(false);
		this.avoidIncidentReroute = false;
	}

	private void cancelPendingRequests() {
		audioContext.getRequestManager().cancelAll();
	}

	private boolean isDeviationState() {
		// True only while the model is in state 18017.
		return currentState == 18017;
	}

	private boolean isArrivingState() {
		// Also false while the engine is paused, so a paused arrival state is handled like a
		// normal update.
		return currentState == 18046 && !navEngine.isPaused();
	}

	private boolean isRerouteState() {
		return currentState == 18008;
	}

	private boolean isInRoaming() {
		// The profile's (0, 5), the region SearchSuggestions also reads ("" while unknown).
		String cellCountryCode = audioContext.getServerProxy().getValue((byte) 0, (byte) 5);
		com.fenvovel.module.i18n.LocaleInfo.getInstance();
		// Any case-insensitive mismatch between the profile value and the home country counts as
		// roaming.
		return !cellCountryCode.equalsIgnoreCase(com.fenvovel.module.i18n.LocaleInfo.homeCountry);
	}

	private com.fenvovel.framework.traffic.TrafficSession getTrafficService() {
		// Created once and reused until releaseNavigation clears it; the session runs on thread 6
		// and gets a host built for the avoid-incidents reroute action.
		if (trafficService == null) {
			com.fenvovel.framework.traffic.TrafficFactory trafficFactory = com.fenvovel.app.BaseApplication
					.getInstance().getTraffic();
			com.fenvovel.framework.thread.ThreadManager threads = com.fenvovel.app.ThreadRegistry.getThread(6);
			com.fenvovel.app.BaseApplication.getInstance();
			trafficService = trafficFactory.createSession(0, this, this, threads,
					com.fenvovel.app.BaseApplication.getInstance().getServiceLocator().createHostByAction("Traffic_Avoid_Incidents_Reroute"));
		}
		return trafficService;
	}

	private NavSessionHolder getNavSessionHolder() {
		// Created on first use and kept for the life of the model.
		if (navSessionHolder == null) {
			navSessionHolder = new NavSessionHolder(audioContext);
		}
		return navSessionHolder;
	}

	private com.fenvovel.route.RouteManager getRouteManager() {
		// The routing object is cast to RouteManager here, so it has to be one.
		return (com.fenvovel.route.RouteManager) audioContext.getRouting();
	}

	private void requestRouteChoices() {
		// Comms are paused while the chosen route loads; onEntered resumes them.
		com.fenvovel.app.CommManager.getInstance().pause();
		if (cellLocationTracker != null) {
			cellLocationTracker.release();
			cellLocationTracker = null;
			restoreMapDecorations();
		}
		int index = getIntOrMinusOne(routeChoiceIndexKey);
		// The choices under routeChoicesKey and the index under routeChoiceIndexKey must both be
		// set, or this line fails.
		com.fenvovel.framework.route.RouteResult route = ((com.fenvovel.framework.route.RouteResult[]) get(routeChoicesKey))[index];
		isRequestRoute = true;
		com.fenvovel.location.LocationFix cellLocation = (com.fenvovel.location.LocationFix) get(
				com.fenvovel.module.nav.NavigationKeys.locationKey);
		com.fenvovel.framework.gps.GpsData[] routePoints = new com.fenvovel.framework.gps.GpsData[3];
		for (int i = 0; i < 3; i++) {
			routePoints[i] = audioContext.getGpsProvider().createDefaultFix();
		}
		// countSatellites fills the samples and returns how many it filled. With fewer than three
		// GPS fixes, the last two slots point at the first sample object itself, so all three are
		// the same fix.
		int fixCount = audioContext.getLocationManager().countSatellites(routePoints.length, routePoints);
		// Source 0 means a GPS location; any other source makes all three samples copies of the
		// cell fix and switches the map panel and session state into cell mode.
		if (cellLocation.getSource() == 0) {
			logMessage(this + " :: send route choices selection based on GPS location");
			if (fixCount < routePoints.length) {
				routePoints[2] = routePoints[1] = routePoints[0];
			}
		} else {
			logMessage(this + " :: send route choices selection based on cell location");
			for (int i = 0; i < 3; i++) {
				routePoints[i].copyFrom(cellLocation.getFix());
				// The copied getTileY value goes into altitude, capped at maxCellAccuracy; for
				// example 120 becomes 50 and 30 stays 30.
				routePoints[i].setAltitude(Math.min(routePoints[i].getTileY(), maxCellAccuracy));
			}
			usingCellLocation = true;
			getMapPanel().setCellMode(true);
			getNavSessionHolder().getState().cellMode = true;
		}
		com.fenvovel.framework.stops.Stop to = (com.fenvovel.framework.stops.Stop) get(destinationKey);
		// The route is asked for by the chosen alternative's id, starting from the three samples.
		getRouteManager().requestRouteFromGps(to, route.getId(), routePoints, routePoints.length, this);
		if (routeRequestController != null) {
			routeRequestController.stop();
			routeRequestController = null;
		}
		// A new controller replaces any earlier one and starts loading the selected route.
		routeRequestController = new CurrentLocationRouteHandler(audioContext, this);
		routeRequestController.startLoadingSelected();
		com.fenvovel.app.NotificationCenter.getInstance().reset();
	}

	private void requestGpsBasedRouteChoices() {
		logMessage("Moving map model :: requestGpsBasedRouteChoices");
		// If choices already exist, nothing is requested, so a location that arrives twice does
		// not send a second route request.
		if (get(routeChoicesKey) != null) {
			logMessage("[FATAL]route choices is not null");
		} else {
			if (navEngine != null) {
				// The engine is stopped and pending requests cancelled before the new request, so
				// old answers do not mix with the new one.
				navEngine.stop();
			}
			audioContext.getRequestManager().cancelAll();
			com.fenvovel.framework.gps.GpsData[] gpsBasedSamples = new com.fenvovel.framework.gps.GpsData[3];
			for (int i = 0; i < 3; i++) {
				gpsBasedSamples[i] = audioContext.getGpsProvider().createDefaultFix();
			}
			if (audioContext.getLocationManager().countSatellites(gpsBasedSamples.length,
					gpsBasedSamples) < gpsBasedSamples.length) {
				// With fewer than three fixes, the first sample fills the other two slots by
				// reference.
				gpsBasedSamples[2] = gpsBasedSamples[1] = gpsBasedSamples[0];
			}
			// The samples and their count are stored for the UI flow before the route is
			// requested.
			put(com.fenvovel.module.nav.NavigationKeys.gpsSamplesKey, gpsBasedSamples);
			putInt(com.fenvovel.module.nav.NavigationKeys.sampleCountKey, gpsBasedSamples.length);
			getRouteManager().requestRoute(destinationStop, routeType, routeOptionType, useLiveRoute,
					gpsBasedSamples, gpsBasedSamples.length, this);
		}
	}

	/** hides the map layers and decorations while routes are requested */
	private void hideMapDecorations() {
		// Does nothing on a second call, so the visibility saved on the first call is kept.
		if (!decorationsHidden) {
			MapViewScreen mapScreen = com.fenvovel.app.AppContext.getInstance().getMapControl();
			com.fenvovel.sdk.api.map.MapEngine sdkMap = mapScreen.getMapView();
			// The style visibility is saved as the traffic layer and the settings visibility as
			// the POI layer; restoreMapDecorations passes both to applyMapOverlayState.
			savedTrafficLayerVisible = sdkMap.getStyle().isVisible();
			savedPoiLayerVisible = sdkMap.getSettings().isVisible();
			sdkMap.getStyle().setEnabled(false);
			sdkMap.getSettings().setEnabled(false);
			mapScreen.setCompassVisible(false);
			mapScreen.setScaleVisible(false);
			decorationsHidden = true;
			com.fenvovel.sdk.framework.map.decoration.Decoration routeDecoration = mapScreen.getRouteDecoration();
			if (routeDecoration != null) {
				savedDecorationVisible = routeDecoration.isVisible();
				// The route decoration's visibility is remembered and it is turned off.
				routeDecoration.setActive(false);
			}
			// Goes through each component index below getState; inside each decoration layer every
			// decoration except route decorations is turned off, going backwards from the last
			// one.
			for (int i = 0; i < sdkMap.getState(); i++) {
				try {
					com.fenvovel.sdk.api.map.MapComponent layer = sdkMap.getComponent(i);
					if (layer instanceof com.fenvovel.sdk.api.map.MapController) {
						com.fenvovel.sdk.api.map.MapController decorationLayer = (com.fenvovel.sdk.api.map.MapController) layer;
						for (int j = decorationLayer.getCount() - 1; j >= 0; j--) {
							com.fenvovel.sdk.framework.map.decoration.Decoration decoration = decorationLayer.getDecorationAt(j);
							if (!(decoration instanceof com.fenvovel.sdk.impl.map.decoration.RouteDecoration)) {
								decoration.setActive(false);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Decorations listed in the map config are turned off as well.
			for (int i = 0; i < sdkMap.getConfig().getCount(); i++) {
				sdkMap.getConfig().getDecorationAt(i).setActive(false);
			}
		}
	}

	private void restoreMapDecorations() {
		if (decorationsHidden) {
			// The flag is cleared first, so a later hide saves fresh values.
			decorationsHidden = false;
			com.fenvovel.sdk.framework.map.decoration.Decoration routeDecoration = com.fenvovel.app.AppContext.getInstance()
					.getMapControl().getRouteDecoration();
			if (routeDecoration != null) {
				routeDecoration.setActive(savedDecorationVisible);
			}
			MovingMapUtil.applyMapOverlayState(savedTrafficLayerVisible, savedPoiLayerVisible);
		}
	}

	private void reportRouteStat() {
		com.fenvovel.framework.stat.StatContainer collector = com.fenvovel.framework.stat.StatHolder.instance;
		// Runs only when the collector tracks stat 731 and a record exists; it ends the record and
		// clears it and routeAddress, so a second call does nothing.
		if (collector != null && collector.hasStat(731) && statRecord != null) {
			statRecord.setValue(10106L, "" + audioContext.getPlatform().getMapVersion());
			statRecord.setValue(10012L, "" + (System.currentTimeMillis() - routeStartTime));
			// Writes the current fix under ids 10103 and 10104 and returns it, or returns null
			// when there is no fix.
			int[] latLon = collectGpsCoords(10103, 10104);
			int storedDistance = statRecord.getInt(11012L, 0);
			// The first route's distance is added to the stored value; if there is no route list
			// or its first entry is null, only the stored value is used.
			int totalDistance = getRouteManager() != null && getRouteManager().getRouteArray() != null
					&& getRouteManager().getRouteArray().length > 0 && getRouteManager().getRouteArray()[0] != null
							? storedDistance + getRouteManager().getRouteArray()[0].getDistance()
							: storedDistance;
			// The total is scaled by 9119/8192 in long arithmetic; for example 1000 stored plus a
			// 2000 route gives 3000 × 9119 / 8192 = 3339.
			statRecord.setValue(11012L, "" + totalDistance * 9119L / 8192L);
			if (routeAddress != null && routeAddress.getPoi() != null && latLon != null) {
				com.fenvovel.framework.stops.Stop dest = routeAddress.getPoi().getStop();
				// Distance from the fix to the POI stop, using the latitude sine for the east-west
				// part, scaled by the same 9119/8192.
				int dist = (int) (com.fenvovel.framework.util.GeoMath.hypotScaled(latLon[0] - dest.getLatitude(),
						latLon[1] - dest.getLongitude(),
						com.fenvovel.framework.util.GeoMath.sineScaled(dest.getLatitude())) * 9119L / 8192L);
				// Only trips that end within 1609 get the distance bucket and POI ids; the bucket
				// is the first one in DISTANCE_BUCKETS that is not smaller than the distance.
				if (dist <= 1609) {
					for (int j = 0; j < com.fenvovel.stat.StatConstants.DISTANCE_BUCKETS.length; j++) {
						if (dist <= com.fenvovel.stat.StatConstants.DISTANCE_BUCKETS[j]) {
							statRecord.setValue(11025L, "" + com.fenvovel.stat.StatConstants.DISTANCE_BUCKETS[j]);
							break;
						}
					}
					statRecord.setValue(70001L, "" + routeAddress.getPoi().getVendorId());
					// The ad id and source are written only when the POI has an adID attribute.
					if (routeAddress.getPoi().getAttribute("adID") != null) {
						statRecord.setValue(70002L, "" + routeAddress.getPoi().getAttribute("adID"));
						statRecord.setValue(70003L, "" + routeAddress.getPoi().getAttribute("adSource"));
					}
				}
			}
			collector.endEvent(statRecord);
			statRecord = null;
			routeAddress = null;
		}
	}

	private com.fenvovel.framework.map.MapModel buildMapPosition(com.fenvovel.framework.nav.NavInfo navInfo,
			int level, boolean isPurePosition) {
		// The fix comes from the update, but the route indices come from the engine's own tracker.
		com.fenvovel.framework.gps.GpsData gpsData = navInfo.getGpsFix();
		com.fenvovel.framework.nav.RouteProgress route = navEngine.getTracker();
		// Built as a non-pure position, so it takes the detail-mode model type while detail mode
		// is on.
		com.fenvovel.framework.map.MapModel mapPosition = createMapPosition(false);
		fillMapPosition(mapPosition, route, gpsData, false);
		mapPosition.setMapLevel(level);
		mapPosition.setDistanceToTurn(navInfo.getTurnDistance());
		return mapPosition;
	}

	private void handleRouteResponse(int responseCode, Vector responseData) {
		logMessage("MovingMap model handle route reponse :: response code :: " + responseCode);
		switch (responseCode) {
			// Codes 1 and 14 both mean a route came back; the first one also starts the trip stat,
			// waits for the current prompt, and finds the destination in the response.
			case 1:
			case 14:
				if (firstRouteResponse) {
					com.fenvovel.framework.stat.StatContainer collector = com.fenvovel.framework.stat.StatHolder.instance;
					// The stat starts only once per trip, and only when the collector tracks 731
					// and the manager holds a first route.
					if (collector != null && collector.hasStat(731) && statRecord == null
							&& getRouteManager().getRouteArray() != null && getRouteManager().getRouteArray().length > 0
							&& getRouteManager().getRouteArray()[0] != null) {
						statRecord = collector.getStatList().createStat(731);
						statRecord.setValue(10114L, "" + getRouteManager().getRouteArray()[0].getId());
						statRecord.setValue(11013L, "" + getRouteManager().getRouteArray()[0].countNodes(false, 0));
						statRecord.setValue(11011L, "" + getRouteManager().getRouteArray()[0].getDistance() * 9119L / 8192L);
						statRecord.setValue(10105L, "" + audioContext.getPlatform().getMapVersion());
						statRecord.setValue(11020L, "No");
						statRecord.setValue(11021L, "0");
						statRecord.setValue(11022L, "0");
						statRecord.setValue(11023L, "0");
						statRecord.setValue(11024L, "0");
						statRecord.setValue(11018L, "Manual");
						collectGpsCoords(10101, 10102);
						collector.logEvent(statRecord);
						routeStartTime = System.currentTimeMillis();
					}
					// wait up to 15 seconds for the current prompt to finish
					com.fenvovel.framework.audio.AudioPlayer player = com.fenvovel.app.BaseApplication.getInstance()
							.getAudioPlayer();
					long waitStart = System.currentTimeMillis();
					// Polls every 100 ms for at most 15 seconds, blocking the calling thread;
					// interruptions are ignored and the wait goes on.
					while (player.isPlaying() && System.currentTimeMillis() - waitStart < 15000L) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
						}
					}
					for (int i = 0; i < responseData.size(); i++) {
						Object element = responseData.elementAt(i);
						if (element instanceof com.fenvovel.framework.data.DataBuffer) {
							com.fenvovel.framework.data.DataBuffer node = (com.fenvovel.framework.data.DataBuffer) element;
							// The first data buffer whose first long reads 267 and that has
							// children gives the destination stop, from its first child.
							if ((int) node.readLong(0) == 267 && node.size() > 0) {
								com.fenvovel.framework.stops.Stop stop = audioContext.getStopStore()
										.createStop(node.getChild(0));
								put(destinationKey, stop);
								break;
							}
						}
					}
					// A response that arrives when no request is marked as active releases
					// navigation and skips state 118003.
					if (!isRequestRoute) {
						logMessage("[FATAL] MovingMapModel :: handleRouteProviderResponse :: stop() invoked because isReqeustRoute = false");
						releaseNavigation();
						break;
					}
					firstRouteResponse = false;
				}
				// The roaming check and mode choice are skipped during a deviation reroute or an
				// avoid-incident reroute.
				if (!routeRequestPending && !avoidIncidentReroute) {
					handleRoamingCheck(getServerInt((short) 2));
				}
				// An avoid-incident reroute stops the engine; state 118003 below is still
				// scheduled.
				if (avoidIncidentReroute) {
					logMessage("[FATAL] MovingMapModel :: handleRouteProviderResponse :: stopNav() invoked because avoidIncidentReroute = true");
					stopNavEngine();
				}
				scheduleState(118003);
				break;
			// Code 4 brings route choices: with the auto-select flag (which is consumed here)
			// index 0 is fetched right away, otherwise state 118025 shows the choices and a
			// timeout task starts.
			case 4:
				this.routeResponseData = responseData;
				put(routeResponseKey, responseData);
				if (removeBoolean(com.fenvovel.module.nav.NavigationKeys.autoSelectRouteKey)) {
					putInt(routeIndexKey, 0);
					startRouteFetch();
				} else {
					scheduleState(118025);
					routeChoiceTask = null;
					routeChoiceTask = new TimeoutTask(this);
					threadPool.addJob(routeChoiceTask);
				}
				routeRequestPending = false;
				break;
			case 5:
			case 6:
				logMessage("MovingMapModel :: handRouteResponse :: server or comm error");
				// Before navigation runs, any server or comm error goes straight to 118007.
				if (!navEngine.isRunning()) {
					logMessage("MovingMapModel :: handRouteResponse :: post model event :: EVENT_MODEL_SERVER_ERROR");
					scheduleState(118007);
					break;
				}
				failedRequestId = -1;
				if (responseData != null && responseData.size() > 0 && responseData.elementAt(0) instanceof Integer) {
					failedRequestId = (Integer) responseData.elementAt(0);
					logMessage(" >>> requestId = " + failedRequestId);
				}
				// Error ids 5, 6, 23, 24 and 25 lead to a retry state (118008); id 9 shows
				// resource string 40 under 118044; other ids change no state.
				if (failedRequestId != 5 && failedRequestId != 6 && failedRequestId != 24 && failedRequestId != 23
						&& failedRequestId != 25) {
					if (failedRequestId == 9) {
						String message = audioContext.getResourceCacheBase().getString(40);
						put(messageKey, message);
						scheduleState(118044);
					}
					break;
				}
				logMessage(" MovingMapModel :: handRouteResponse :: post model event :: EVENT_MODEL_SERVER_ERROR_WITH_RETRY");
				scheduleState(118008);
				break;
			// Code 11 leaves the deviation state alone, ends the deferral (replaying any pending
			// deviation), plays prompt 56 and clears the avoid-incident flag.
			case 11:
				if (currentState != 18017) {
					scheduleState(118006);
				}
				setDeviationDeferred(false);
				audioContext.getAudioPlayer().play(56);
				avoidIncidentReroute = false;
				break;
			case 13: {
				String message;
				// The message comes from the first element: a String as it is, an Integer as a
				// resource id, anything else as none; if none or empty, resource 42 is used.
				if (responseData != null && responseData.size() > 0) {
					Object headerElement = responseData.elementAt(0);
					if (headerElement instanceof String) {
						message = (String) headerElement;
					} else if (headerElement instanceof Integer) {
						message = audioContext.getResourceCacheBase().getString(((Integer) headerElement).intValue());
					} else {
						message = null;
					}
				} else {
					message = null;
				}
				if (message == null || message.length() == 0) {
					message = audioContext.getResourceCacheBase().getString(42);
				}
				// After an error with id 9 the message is only shown; the engine and the route are
				// kept.
				if (failedRequestId == 9) {
					put(messageKey, message);
					scheduleState(118044);
					break;
				}
				// Otherwise navigation stops, the route is reset and marked invalid, and state
				// 118005 shows the no-route message.
				stopNavEngine();
				getRouteManager().resetRoute();
				putBoolean(routeValidKey, false);
				put(messageKey, message);
				putBoolean(noRouteKey, true);
				scheduleState(118005);
				break;
			}
			case 17:
				putBoolean(routeChoicesShownKey, false);
				// Code 17 stores the alternative routes with their times, delays and lengths,
				// selects index 0 and goes to 118042.
				put(routeChoiceIndexKey, new Integer(0));
				put(routeChoicesKey, getRouteManager().getAlternativeRoutes());
				put(routeChoiceTimesKey, getRouteManager().getRouteTimes());
				put(routeChoiceDelaysKey, getRouteManager().getRouteDelays());
				put(routeChoiceLengthsKey, getRouteManager().getRouteLengths());
				scheduleState(118042);
				break;
			default:
				break;
		}
	}

	private void setMapPosition(com.fenvovel.framework.map.MapModel mapPosition) {
		// The stored position is what refreshMapView draws while not panning.
		this.navMapPosition = mapPosition;
		refreshMapView();
	}

	private void fillMapPosition(com.fenvovel.framework.map.MapModel mapPosition,
			com.fenvovel.framework.nav.RouteProgress route, com.fenvovel.framework.gps.GpsData gpsData,
			boolean noHeading) {
		mapPosition.setLatitude(gpsData.getLatitude());
		mapPosition.setLongitude(gpsData.getLongitude());
		// The map is centered on the fix itself; applyMapCentering may move the center later.
		mapPosition.setCenterLatitude(gpsData.getLatitude());
		mapPosition.setCenterLongitude(gpsData.getLongitude());
		int mapLevelLocal = this.mapLevel;
		// The zoom step comes from the model's current mapLevel, not from any level set on the
		// position afterwards.
		mapPosition.setZoom(audioContext.getMapZoomHolder().stepFor(mapLevelLocal));
		mapPosition.setHeading(noHeading ? 0 : gpsData.getLatitude());
		mapPosition.setRouteResult(route.getRoute());
		mapPosition.setSegmentIndex(route.getSegmentIndex());
		mapPosition.setEdgeIndex(route.getEdgeIndex());
		mapPosition.setShapeIndex(route.getShapeIndex());
		com.fenvovel.framework.route.RouteInfo2 routeSegment = route.getCurrentStep();
		// Segment start and end are set only when the progress has a current step.
		if (routeSegment != null) {
			mapPosition.setSegmentStart(routeSegment.getStartPoint());
			mapPosition.setSegmentEnd(routeSegment.getEndPoint());
		}
		mapPosition.setDestinationInfo(route.getDestinationInfo());
		// Finally a marker is placed at the end of the route.
		MovingMapUtil.placeMarkerAtRouteEnd(mapPosition, route.getRoute(), null, audioContext);
	}

	/** switches between GPS and cell location display once the state has lasted long enough */
	private void handleGpsStatus(com.fenvovel.framework.nav.GpsStatusEvent status) {
		com.fenvovel.framework.ui.MapView mapPanel = getMapPanel();
		// A non-negative quality means GPS is usable. The switch time is stamped only on a change,
		// so the map leaves cell mode only after GPS has lasted over 30 seconds; for example GPS
		// back at t=0 and still good at t=31 s turns cell mode off and plays prompts 64 and 41.
		if (status.getGpsQuality() >= 0) {
			if (usingCellLocation) {
				gpsStateChangeTime = System.currentTimeMillis();
			}
			usingCellLocation = false;
			if (mapPanel.isCellMode() && System.currentTimeMillis() - gpsStateChangeTime > stateChangeDelayMillis) {
				mapPanel.setCellMode(false);
				getNavSessionHolder().getState().cellMode = false;
				refreshMapPanel();
				audioContext.getAudioPlayer().play(64);
				audioContext.getAudioPlayer().play(41);
			}
		} else {
			// Losing GPS works the same way the other way round: cell mode turns on, with prompts
			// 65 and 40, once GPS has been missing for over 30 seconds.
			if (!usingCellLocation) {
				gpsStateChangeTime = System.currentTimeMillis();
			}
			usingCellLocation = true;
			if (!mapPanel.isCellMode() && System.currentTimeMillis() - gpsStateChangeTime > stateChangeDelayMillis) {
				mapPanel.setCellMode(true);
				getNavSessionHolder().getState().cellMode = true;
				refreshMapPanel();
				audioContext.getAudioPlayer().play(65);
				audioContext.getAudioPlayer().play(40);
			}
		}
		// Runs the pause and deviation handling without an update, which also refreshes the
		// standstill check.
		handleNavPosition(null, -1, null, null);
	}

	private void handleNavigationEvent(com.fenvovel.framework.nav.RouteSwitchEvent navEvent) {
		// The manager switches to the engine's new route, and the prompt restarts with 28.
		getRouteManager().setCurrentRoute(navEvent.getRouteId());
		audioContext.getAudioPlayer().stop();
		audioContext.getAudioPlayer().play(28);
		// Traffic data from the old route no longer applies, so it is cleared here and in the
		// session state.
		trafficStatus = null;
		getNavSessionHolder().trafficStatus = trafficStatus;
		audioContext.getStatusReporter().setRouteId("" + navEvent.getRouteId());
		// Outside the reroute and deviation states, the stored UI flow is removed and posted
		// 100107 so it goes back to the map.
		if (!isRerouteState() && !isDeviationState()) {
			Object uiFlow = remove(uiFlowKey);
			if (uiFlow instanceof com.fenvovel.flow.FlowNode) {
				com.fenvovel.flow.FlowNode flowNode = (com.fenvovel.flow.FlowNode) uiFlow;
				flowNode.scheduleCode(100107);
				// Every flow up the chain is posted, stopping below the first parent that is a
				// MovingMapController. The MovingMapController itself is not posted.
				while (flowNode.getParent() != null && !(flowNode.getParent() instanceof MovingMapController)) {
					flowNode = flowNode.getParent();
					flowNode.scheduleCode(100107);
				}
			}
		}
	}

	private void handleTrafficStatus(com.fenvovel.framework.traffic.TrafficStatus trafficArea) {
		// Traffic is only handled when server setting 7 is 0.
		if (getServerInt((short) 7) == 0) {
			if (trafficArea.getCount() > 0) {
				this.trafficStatus = trafficArea;
				trafficRoute = navEngine.getTracker().getRoute();
			} else {
				this.trafficStatus = null;
				trafficRefreshPending = true;
			}
			getNavSessionHolder().trafficStatus = this.trafficStatus;
			// The map is refreshed only for the first non-empty status after an empty one. For
			// example: empty sets the flag, the next non-empty refreshes and clears it, and
			// further non-empty ones do not refresh.
			if (trafficRefreshPending && this.trafficStatus != null) {
				refreshMapView();
				trafficRefreshPending = false;
			}
		}
	}

	private void playTrafficAlert(com.fenvovel.framework.traffic.TrafficIncident alertInfo,
			com.fenvovel.framework.traffic.TrafficEvent event) {
		if (alertInfo != null) {
			switch (alertInfo.getType()) {
				// Type 7 plays only when traffic item 100 is 0 and the server setting is 1, and
				// only for a real event, so a replay with a null event stays silent.
				case 7: {
					int cameraSetting = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getRoute()
							.lookupInt("TRAFFIC_CAMERA");
					boolean isCameraEnabled = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic()
							.getItemValue(100) == 0 && cameraSetting == 1;
					if (isCameraEnabled) {
						int cameraAlert = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getRoute()
								.lookupInt("TRAFFIC_CAMERA");
						if (event != null && cameraAlert != 0) {
							com.fenvovel.framework.audio.AudioBuffer[] audioBytes = {
									audioContext.getAudioFactory().createBufferFromInt(65),
									audioContext.getAudioFactory().createBufferFromInt(156) };
							com.fenvovel.framework.audio.AudioPlayer player = audioContext.getAudioPlayer();
							// The pair of sounds is queued with looping turned on.
							player.setLooping(true);
							player.queue(audioBytes);
						}
					}
					break;
				}
				// Type 8 follows the same rule with item 101; its speech comes from rule 19 with
				// the event severity as distance and traffic item 1 as the distance unit.
				case 8: {
					int speedTrapSetting = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getRoute()
							.lookupInt("TRAFFIC_SPEED_TRAP");
					boolean isSpeedTrapEnabled = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic()
							.getItemValue(101) == 0 && speedTrapSetting == 1;
					if (isSpeedTrapEnabled) {
						int speedTrapAlert = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getRoute()
								.lookupInt("TRAFFIC_SPEED_TRAP");
						if (event != null && speedTrapAlert != 0) {
							int distanceUnit = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic()
									.getItemValue(1);
							com.fenvovel.framework.audio.rule.RuleResolver ruleEngine = audioContext.getAudioRuleManager()
									.loadRule((byte) 19);
							com.fenvovel.app.BaseApplication.getInstance();
							com.fenvovel.framework.data.DataFactory dataStore = audioContext.getDataFactory();
							com.fenvovel.framework.audio.rule.RuleStore speechContent = new com.fenvovel.framework.audio.rule.RuleStore(
									dataStore.createStore(10, false));
							speechContent.setValue("distance", new Integer(event.getSeverity()));
							speechContent.setValue("dist_unit", new Integer(distanceUnit));
							com.fenvovel.framework.audio.AudioBuffer[] audioBytes = ruleEngine.resolve(speechContent,
									audioContext.getDataFactory(), audioContext.getAudioRuleManager());
							com.fenvovel.framework.audio.AudioPlayer player = audioContext.getAudioPlayer();
							player.setLooping(true);
							player.queue(audioBytes);
						}
					}
					break;
				}
				default: {
					// Other types are spoken with the tracker's distance to the incident link,
					// passing 200000 as the limit; in the deviation state prompt 57 follows.
					int distToEvent = navEngine.getTracker().computeDistance(alertInfo.getLinkId(), 200000);
					com.fenvovel.framework.audio.AudioBuffer[] audioList = audioContext.getNavAudioRules()
							.buildIncidentAudio(distToEvent, alertInfo.getType(), alertInfo.getLocation(),
									alertInfo.getRoute(), alertInfo.getSeverity());
					audioContext.getAudioPlayer().queue(audioList);
					if (isDeviationState()) {
						audioContext.getAudioPlayer().play(57);
					}
					break;
				}
			}
		}
	}

	private static void logMessage(String msg) {
		// the line is built but not written anywhere
		String line = msg + "\r\n";
	}

	/**
	 * Handles pausing and deviation for a nav update. Returns false when the
	 * update must not be shown on the nav map.
	 */
	private boolean handleNavPosition(com.fenvovel.framework.nav.NavInfo navInfo, int turnType, String turnText,
			com.fenvovel.framework.ui.Display2 nextSign) {
		// Over 400 remaining ends a deviation: the resume flag is set and the server's nav mode is
		// applied again.
		if (navInfo != null && navInfo.getRemainingDistance() > 400L) {
			if (deviated) {
				setPendingFlag(true);
				setDeviated(false);
				applyNavModeEvent(getServerInt((short) 2));
			}
		} else {
			// paused, waiting for determined heading
			if (navEngine.isPaused() || navInfo != null && navInfo.getRemainingDistance() < 100L) {
				positionPaused = true;
				if (!deviated) {
					boolean go;
					if (navInfo != null) {
						// In these three states the update goes on without marking a deviation.
						if (currentState == -2147465598 || currentState == -2147465592
								|| currentState == -2147465590) {
							go = true;
						} else if (firstNavUpdate) {
							// the first update goes through the no route handling
							Vector navEventData = new Vector<>();
							// The first update is sent to the no-route handling of response 13
							// with resource id 12008, and is not shown.
							navEventData.addElement(new Integer(12008));
							handleRouteResponse(13, navEventData);
							go = false;
						} else {
							com.fenvovel.framework.res.StringResource res = audioContext.getStringResource();
							// Otherwise the banner is filled with the next street and the
							// remaining distance, and the model is marked deviated.
							if (mapEventData == null) {
								mapEventData = new com.fenvovel.module.nav.MapEventData();
							}
							mapEventData.currentStreet = "";
							mapEventData.turnDistance = 0;
							mapEventData.turnType = turnType;
							mapEventData.arrival = false;
							mapEventData.deviated = deviated;
							mapEventData.showDistance = true;
							mapEventData.nextStreet = navInfo.getNextStreet();
							mapEventData.title = navInfo.getNextCity();
							mapEventData.sign = nextSign;
							mapEventData.laneInfo = navInfo.getLaneInfo();
							mapEventData.turnText = turnText;
							mapEventData.trafficStatus = null;
							mapEventData.infoText = res.formatDistance(navInfo.getRemainingDistance());
							mapEventData.speedLimit = navInfo.getSpeedLimit();
							mapEventData.distanceText = res.formatDistance(navInfo.getRemainingDistance());
							mapEventData.arrivalTimeText = arrivalTimeText;
							setDeviated(true);
							// Outside reroute and deviation, the stored UI flow is posted back to
							// the map and 118034 is scheduled only when a flow was stored; in
							// those states 118034 is scheduled directly.
							if (!isRerouteState() && !isDeviationState()) {
								Object uiFlow = remove(uiFlowKey);
								if (uiFlow != null) {
									if (uiFlow instanceof com.fenvovel.flow.FlowNode) {
										com.fenvovel.flow.FlowNode flowNode = (com.fenvovel.flow.FlowNode) uiFlow;
										flowNode.scheduleCode(100107);
										while (flowNode.getParent() != null
												&& !(flowNode.getParent() instanceof MovingMapController)) {
											flowNode = flowNode.getParent();
											flowNode.scheduleCode(100107);
										}
									}
									scheduleState(118034);
								}
							} else {
								scheduleState(118034);
							}
							go = true;
						}
					} else {
						go = true;
					}
					if (!go) {
						return false;
					}
				}
			}
			// Reached right after a deviation was marked too: one fix is sampled and, if present,
			// the nav map is shown north-up at level 10, centered on it.
			if (deviated) {
				com.fenvovel.framework.gps.GpsData[] gpsBasedSamples = { audioContext.getGpsProvider().createDefaultFix() };
				int fixCount = audioContext.getLocationManager().countSatellites(1, gpsBasedSamples);
				if (fixCount > 0) {
					if (audioContext.getRplManager() != null) {
						audioContext.getRplManager().updateSatellites(fixCount, gpsBasedSamples);
					}
					if (navInfo != null) {
						navMapPosition = buildMapPosition(navInfo, 10, false);
						updateZoomLevel(mapLevel);
						navMapPosition.setNorthUp(true);
						navMapPosition.setCenterLatitude(gpsBasedSamples[0].getLatitude());
						navMapPosition.setCenterLongitude(gpsBasedSamples[0].getLongitude());
						refreshMapView();
					}
					if (navInfo == null
							|| navInfo.getRouteProgress() != null && navInfo.getRouteProgress().getFix() != null) {
						// The fix's getHeading value is scaled by UNIT_FACTORS[1] and shifted
						// right by 15. Any update above 20 restarts the timer, so going home needs
						// 300 seconds of updates at 20 or less after the last faster one.
						int speed = gpsBasedSamples[0].getHeading() * com.fenvovel.framework.res.StringResource.UNIT_FACTORS[1] >> 15;
						if (slowSinceTime > 0L && speed <= 20) {
							// go home after 5 minutes of standing still
							if (speed <= 20 && System.currentTimeMillis() - slowSinceTime >= 300000L) {
								backToHome();
							}
						} else {
							slowSinceTime = System.currentTimeMillis();
						}
					}
				}
				// While deviated the update is shown only when the engine is not paused.
				return !navEngine.isPaused();
			}
		}
		return true;
	}

	private int[] collectGpsCoords(int latId, int lonId) {
		// Without a stat record nothing is written and null is returned.
		if (statRecord == null) {
			return null;
		}
		com.fenvovel.framework.gps.GpsData gpsData = audioContext.getGpsProvider().createDefaultFix();
		com.fenvovel.framework.gps.GpsData[] pts = { gpsData };
		// With exactly one fix its getTileX and getThreshold values are written under the two ids
		// and returned; otherwise both ids get -1.
		if (audioContext.getLocationManager().countSatellites(1, pts) == 1) {
			statRecord.setValue(latId, "" + gpsData.getTileX());
			statRecord.setValue(lonId, "" + gpsData.getThreshold());
			return new int[] { gpsData.getTileX(), gpsData.getThreshold() };
		} else {
			statRecord.setValue(latId, "-1");
			statRecord.setValue(lonId, "-1");
			return null;
		}
	}

	void requestCellRoutes(com.fenvovel.location.LocationFix cellLocation) {
		logMessage("Moving map model :: requestCellLocationBasedRouteChoices");
		com.fenvovel.framework.gps.GpsData[] cellBasedSamples = new com.fenvovel.framework.gps.GpsData[3];
		// Each sample is its own object copied from the cell fix, with its altitude capped the
		// same way as in requestRouteChoices.
		for (int i = 0; i < 3; i++) {
			cellBasedSamples[i] = audioContext.getGpsProvider().createDefaultFix();
			cellBasedSamples[i].copyFrom(cellLocation.getFix());
			cellBasedSamples[i].setAltitude(Math.min(cellBasedSamples[i].getTileY(), maxCellAccuracy));
		}
		// Only the count is stored; unlike the GPS path, the samples are not put under
		// gpsSamplesKey.
		putInt(com.fenvovel.module.nav.NavigationKeys.sampleCountKey, cellBasedSamples.length);
		getRouteManager().requestRoute(destinationStop, routeType, routeOptionType, useLiveRoute, cellBasedSamples,
				cellBasedSamples.length, this);
	}

	private void setPendingFlag(boolean value) {
		putBoolean(resumePendingKey, value);
	}

	private void requestTrafficSummary(boolean showMessage) {
		long now = System.currentTimeMillis();
		// request traffic at most every 5s
		if (now - lastTrafficSummaryTime >= 5000L) {
			lastTrafficSummaryTime = now;
			trafficSummaryType = showMessage ? 2 : 1;
			com.fenvovel.app.BaseApplication.getInstance();
			com.fenvovel.serverproxy.TrafficSummaryProxy.create(
					com.fenvovel.app.BaseApplication.getInstance().getServiceLocator().createHostByAction("Traffic_Summary"), audioContext.getRequestManager(),
					audioContext.getResourceStore(), audioContext.getGpsProvider(), audioContext.getLocationManager(), this)
					.request(trafficSummaryType);
			// The acknowledgment sound, 157 with a message or 158 without, is queued only when the
			// player is idle.
			if (!audioContext.getAudioPlayer().isPlaying()) {
				int soundId = showMessage ? 157 : 158;
				com.fenvovel.framework.audio.AudioBuffer[] soundBytes = {
						audioContext.getAudioFactory().createBufferFromInt(soundId) };
				audioContext.getAudioPlayer().queue(soundBytes);
			}
		}
	}

	/**
	 * post to higher layer with the current mode and route type
	 */
	private void postRouteEvent(int baseEventId) {
		// The route type and mode are stored before the state is scheduled, so its handler can
		// read them.
		putInt(routeTypeKey, routeType);
		putInt(navModeKey, super.mapMode);
		scheduleState(baseEventId);
	}

	private void setDeviationDeferred(boolean deferred) {
		this.deferDeviationCheck = deferred;
		// handle the deviation which has happened meanwhile
		if (!deferred && pendingDeviationCheck) {
			checkDeviation();
		}
		pendingDeviationCheck = false;
	}

	private void applyNavModeEvent(int mode) {
		// Only 1 picks overview; every other value, including 0 and 3, picks detail.
		if (mode == 1) {
			setOverviewMode();
		} else {
			setDetailMode();
		}
	}

	private void setDeviated(boolean isDeviated) {
		deviated = isDeviated;
		putBoolean(deviatedKey, deviated);
	}

	private void handleNavCoreResponse(int status) {
		logMessage("MovingMapModel :: handleNavCoreResponse :: responseCode = " + status);
		switch (status) {
			// Statuses 0, 2, 3 and 4 all lead to 118019.
			case 0:
			case 2:
			case 3:
			case 4:
				scheduleState(118019);
				break;
			case 1: {
				logMessage("MovingMapModel :: handleNavCoreResponse :: STATUS_DEVIATED");
				com.fenvovel.framework.gps.GpsData[] gpsBasedSamples = new com.fenvovel.framework.gps.GpsData[3];
				for (int i = 0; i < gpsBasedSamples.length; i++) {
					gpsBasedSamples[i] = audioContext.getGpsProvider().createDefaultFix();
				}
				// The three fixes are filled whether or not they are used, and the fix count is
				// not checked.
				audioContext.getLocationManager().countSatellites(3, gpsBasedSamples);
				// remember the samples in a ring of 5
				deviationSamples[deviationSampleIndex] = gpsBasedSamples;
				deviationSampleCount++;
				// After six deviations the count stays at 5 and the index is 1, so slot 0 holds
				// the newest samples.
				if (deviationSampleCount > 5) {
					deviationSampleCount--;
				}
				deviationSampleIndex++;
				if (deviationSampleIndex >= 5) {
					deviationSampleIndex = 0;
				}
				logMessage("MovingMapModel :: handleNavCoreResponse :: deferDeviation = " + deferDeviationCheck);
				// The check runs now unless deferred, in which case it waits for
				// setDeviationDeferred(false).
				if (!deferDeviationCheck) {
					checkDeviation();
				} else {
					pendingDeviationCheck = true;
				}
				com.fenvovel.framework.traffic.TrafficSession traffic = getTrafficService();
				if (traffic != null) {
					// Traffic stops on every deviation.
					traffic.stop();
				}
				break;
			}
			default:
				break;
		}
	}

	private void handleRoamingCheck(int nextEvent) {
		// The mode is set to 3 just before the switch, so this method always uses keys 1006 and
		// 1007.
		navigationMode = 3;
		if (isInRoaming()) {
			com.fenvovel.module.nav.AlertModeHelper helper = this.alertModeHelper;
			int promptKey;
			int hintKey;
			switch (navigationMode) {
				case 1:
					hintKey = 1002;
					promptKey = 1003;
					break;
				case 2:
					hintKey = 1004;
					promptKey = 1005;
					break;
				case 3:
					hintKey = 1006;
					promptKey = 1007;
					break;
				default:
					promptKey = 0;
					hintKey = 0;
					break;
			}
			helper.appAudio.isExpired();
			boolean alertSettingOn = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic()
					.getItemValue(29) == 0;
			boolean hintMasked = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getMap()
					.getInt(hintKey) == 1;
			boolean promptMasked = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getMap()
					.getInt(promptKey) == 1;
			// The roaming prompt (118024) is shown when the prompt key is not masked, or when the
			// alert setting is on and the hint key is not masked; otherwise the given nav mode is
			// applied.
			if (!(promptMasked && (!alertSettingOn || hintMasked))) {
				scheduleState(118024);
				return;
			}
		}
		applyNavModeEvent(nextEvent);
	}

	private void updateZoomLevel(int requestLevel) {
		if (navMapPosition != null) {
			// Does nothing before a nav map position exists.
			navMapPosition.setZoom(audioContext.getMapZoomHolder().stepFor(requestLevel));
		}
	}

	private void updateNavMode() {
		// Detail defaults to level 3 and overview to level 1; a level the user picked for that
		// mode is used only if positive, so the initial -1 keeps the default.
		if (isDetailMode()) {
			mapLevel = 3;
			if (userZoomed && detailZoomLevel > 0) {
				mapLevel = detailZoomLevel;
			}
		} else {
			mapLevel = 1;
			if (userZoomed && overviewZoomLevel > 0) {
				mapLevel = overviewZoomLevel;
			}
		}
		// The event depends on whether the position is paused: 118035 when paused, 118011
		// otherwise.
		postRouteEvent(positionPaused ? 118035 : 118011);
	}

	/**
	 * Action 41 (command 17140): drops the user's panning and zoom, so the map follows the position
	 * again at the level of the current mode.
	 */
	private void resetMapView() {
		userZoomed = false;
		panningMode = false;
		((MapViewBase) audioContext.getMapController()).setPanning(false);
		// updateNavMode sets mapLevel first, so the zoom below uses the level of the current mode.
		updateNavMode();
		updateZoomLevel(mapLevel);
		refreshMapView();
	}

	private void enableAutoCamera() {
		// Marks the position as paused; a trip stat is tagged Auto and reported, which ends that
		// stat.
		positionPaused = true;
		updateZoomLevel(mapLevel);
		refreshMapView();
		if (statRecord != null) {
			statRecord.setValue(11018L, "Auto");
			reportRouteStat();
		}
	}

	private void refreshMapView() {
		// The overlay is added again on every refresh.
		getMapPanel().addOverlay(this);
		int orientation = ScreenHolder.getInstance().getOrientation();
		// When following, mapEventData must already exist; the session, map features, centering
		// and position are all updated from navMapPosition.
		if (navMapPosition != null && !panningMode) {
			mapEventData.panning = panningMode;
			getNavSessionHolder().update(navMapPosition, mapEventData);
			getMapFeatureBuilder().addFeaturesToMap(navMapPosition, false, simpleMode);
			MovingMapUtil.applyMapCentering(navMapPosition, audioContext, orientation);
			getMapModel().setPosition(navMapPosition, true);
			lastOrientation = orientation;
		} else {
			// When the panning flag changed, the session is updated and the map component redrawn.
			if (mapEventData.panning != panningMode) {
				mapEventData.panning = panningMode;
				// to show/hide the zoom adornment
				getNavSessionHolder().update(navMapPosition, mapEventData);
				getMapPanel().getMapComponent().refresh();
			}
			if (panningMode) {
				// After a rotation the map waits for playback with argument 3, and centers only if
				// the orientation did not change again during the wait.
				if (lastOrientation != orientation) {
					// the overlay position has to be recalculated for the new orientation
					lastOrientation = orientation;
					com.fenvovel.framework.map.MapModel mapPosition = audioContext.getMapScreen().getMapComponent()
							.getPosition();
					if (mapPosition != null) {
						MovingMapUtil.waitForPlayback(audioContext, 3);
						if (lastOrientation == ScreenHolder.getInstance().getOrientation()) {
							MovingMapUtil.applyMapCentering(mapPosition, audioContext, orientation);
							getMapModel().setPosition(mapPosition, true);
						} else {
							// retried on the next refresh
							lastOrientation = -1;
						}
					}
				} else {
					// Same orientation: the dragged position is set again as it is.
					com.fenvovel.framework.map.MapModel mapPosition = audioContext.getMapScreen().getMapComponent()
							.getPosition();
					if (mapPosition != null) {
						getMapModel().setPosition(mapPosition, true);
					}
				}
			}
		}
	}

	private void releaseNavigation() {
		// A Throwable from any step ends the rest of the teardown without a trace.
		try {
			isRequestRoute = false;
			this.audioContext.getLocationManager().reset();
			com.fenvovel.module.i18n.RegionTable.getInstance();
			com.fenvovel.framework.audio.AudioHost app = this.audioContext;
			// Pending requests are cancelled before the engine stops, so no late answer restarts
			// anything.
			this.audioContext.getRequestManager().cancelAll();
			stopNavEngine();
			if (this.audioContext.getNavSession() != null) {
				System.currentTimeMillis();
			}
			this.audioContext.getLocationManager().setNavListener((com.fenvovel.framework.nav.RouteProgress) null);
			getRouteManager().stopNavigation();
			com.fenvovel.module.i18n.RegionTable.getInstance();
			com.fenvovel.framework.audio.AudioHost appAgain = this.audioContext;
			getRouteManager().resetRoute();
			// The next getTrafficService call builds a new session.
			trafficService = null;
			getMapModel().setIncidentsVisible(false);
			getMapModel().setCameraVisible(false);
			getMapModel().setCameraAlertsEnabled(false);
			// ActionTask(2) is queued on thread 8 and the power manager is set back to mode 1.
			com.fenvovel.app.ActionTask task = new com.fenvovel.app.ActionTask(2);
			com.fenvovel.app.ThreadRegistry.getThread(8).addJob(task);
			this.audioContext.getPowerManager().setMode(1);
		} catch (Throwable e) {
		}
	}

	private void stopNavEngine() {
		logMessage("MovingMap model :: stop nav");
		if (navEngine != null) {
			navEngine.stop();
		}
		// the engine stops the player asynchronously, so stop it here as well
		com.fenvovel.framework.audio.AudioPlayer playerManager = audioContext.getAudioPlayer();
		if (playerManager != null) {
			playerManager.stop();
		}
		// getTrafficService creates a session if none exists, so this may build one just to stop
		// it.
		com.fenvovel.framework.traffic.TrafficSession traffic = getTrafficService();
		if (traffic != null) {
			traffic.stop();
		}
		// Traffic on the map and in the session is cleared, the arrival text reset and the report
		// cycle restarted.
		trafficStatus = null;
		getNavSessionHolder().trafficStatus = trafficStatus;
		arrivalTimeText = "";
		reportCounter = 0;
		getMapModel().clearTraffic();
		routeRequestPending = false;
		com.fenvovel.module.nav.DrivingStateDetector.getInstance().stop();
	}

	private void refreshMapPanel() {
		com.fenvovel.framework.ui.ListView2 screen = audioContext.getScreenManager().current();
		com.fenvovel.framework.ui.MapView mapPanel = getMapPanel();
		// Only redraws when the current screen is a map screen and the panel has a component.
		if (screen instanceof com.fenvovel.framework.ui.MapScreen && mapPanel.getMapComponent() != null) {
			mapPanel.getMapComponent().refresh();
		}
	}

	private void checkDeviation() {
		boolean isRunning;
		if (navEngine == null) {
			isRunning = false;
		} else {
			isRunning = navEngine.isRunning();
		}
		logMessage("MovingMapModel :: handleDeviation :: isRunning = " + isRunning + ", :: state = " + currentState);
		// Only a running engine is rerouted; the route is reset and 118009 follows in both
		// branches.
		if (isRunning) {
			getRouteManager().resetRoute();
			// Outside the reroute and deviation states the stored UI flow is first posted back to
			// the map.
			if (!isRerouteState() && !isDeviationState()) {
				// bring the ui flow back as far as it can go
				Object uiFlow = remove(uiFlowKey);
				if (uiFlow instanceof com.fenvovel.flow.FlowNode) {
					com.fenvovel.flow.FlowNode flowNode = (com.fenvovel.flow.FlowNode) uiFlow;
					flowNode.scheduleCode(100107);
					while (flowNode.getParent() != null && !(flowNode.getParent() instanceof MovingMapController)) {
						flowNode = flowNode.getParent();
						flowNode.scheduleCode(100107);
					}
				}
				logMessage("MovingMapModel :: handleDeviation :: nav map screen is not shown");
				logMessage("MovingMapModel :: handleDeviation :: post model event :: EVENT_MODEL_CHECK_DEVIATION");
				scheduleState(118009);
			} else {
				logMessage("MovingMapModel :: handleDeviation :: nav map screen is shown");
				logMessage("MovingMapModel :: handleDeviation :: post model event :: EVENT_MODEL_CHECK_DEVIATION");
				scheduleState(118009);
			}
		}
	}

	private void restoreRouteState() {
		stopNavEngine();
		remove(previousRouteKey);
		com.fenvovel.module.nav.TripHistory navStack = com.fenvovel.module.nav.TripHistory.getInstance();
		com.fenvovel.module.nav.TripEntry lastRecord;
		// The second-to-last trip entry is used; for entries A, B, C it is B. With fewer than two
		// entries only the stop and key removal happen.
		if (navStack.entries != null && navStack.entries.size() >= 2) {
			lastRecord = (com.fenvovel.module.nav.TripEntry) navStack.entries.elementAt(navStack.entries.size() - 2);
		} else {
			lastRecord = null;
		}
		if (lastRecord == null) {
			return;
		}
		// The route type, option, destination and address are all stored both in fields and under
		// their keys.
		routeType = lastRecord.startCode;
		putInt(routeTypeKey, routeType);
		routeOptionType = lastRecord.endCode;
		putInt(routeOptionKey, routeOptionType);
		destinationStop = lastRecord.stop;
		put(destinationKey, destinationStop);
		routeAddress = lastRecord.address;
		put(routeAddressKey, routeAddress);
		useLiveRoute = true;
		getRouteManager().resetRoute();
		audioContext.getAudioPlayer().stop();
		selectNavMode();
		// The previous destination is asked for again with a live route, the trip stat is reported
		// and the map decorations are hidden for loading.
		getRouteManager().requestRouteSimple(destinationStop, routeType, routeOptionType, true, this);
		incidentCheckDone = false;
		reportRouteStat();
		hideMapDecorations();
	}

	private int selectNavMode() {
		// Regional dynamic nav off forces mode 0; server setting 2 gives detail at level 3, 1
		// gives overview at level 1, and any other value leaves the mode as it was.
		if (com.fenvovel.module.i18n.RegionalFeatures.getInstance().dynamicNavOff) {
			super.mapMode = 0;
		} else if (getServerInt((short) 2) == 2) {
			mapLevel = 3;
			super.mapMode = 2;
		} else if (getServerInt((short) 2) == 1) {
			mapLevel = 1;
			super.mapMode = 1;
		}
		return super.mapMode;
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final void onDrivingStopped() {
		// Prompts 64 and 39 are played and the session state marks driving as inactive.
		audioContext.getAudioPlayer().play(64);
		audioContext.getAudioPlayer().play(39);
		getNavSessionHolder().getState().drivingActive = false;
		com.fenvovel.app.BaseApplication.getInstance();
	}

	@Override
	public final void onDrivingStarted() {
		// Prompts 65 and 38 are played and the session state marks driving as active.
		audioContext.getAudioPlayer().play(65);
		audioContext.getAudioPlayer().play(38);
		getNavSessionHolder().getState().drivingActive = true;
		com.fenvovel.app.BaseApplication.getInstance();
	}

	@Override
	public final com.fenvovel.framework.gps.GpsProvider getGpsProvider() {
		return audioContext.getGpsProvider();
	}

	@Override
	public final void onNavigationStart() {
		logMessage("MovingMapModel :: resumeDeviation");
		// Ending the deferral replays a deviation that arrived while it was on.
		setDeviationDeferred(false);
	}

	@Override
	public final void onNavigationStop() {
		logMessage("MovingMapModel :: suspendDeviation");
		// Turning deferral on drops any deviation that is still pending.
		setDeviationDeferred(true);
	}

	@Override
	public final int getMinZoomLevel() {
		// Heading-up or detail gives headingUpMode, otherwise northUpMode; the same rule as
		// getMaxZoomLevel.
		return navMapPosition != null ? (navMapPosition.isHeadingUp() ? headingUpMode : northUpMode)
				: (isDetailMode() ? headingUpMode : northUpMode);
	}

	@Override
	public final void onStatusChanged(byte latestStatus, byte previousStatus) {
	}

	@Override
	protected final void handleAction(int action) {
		switch (action) {
			case 1: {
				logMessage(this + " :: doInit");
				// Action 1 starts a trip: the power mode comes from traffic item 13, and the route
				// type, option, destination and address are read from their keys.
				int powerMode = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic().getItemValue(13);
				this.audioContext.getPowerManager().setMode(powerMode);
				routeType = getIntOrMinusOne(routeTypeKey);
				routeOptionType = getIntOrMinusOne(routeOptionKey);
				useGpsLocation = isSet(useGpsKey);
				destinationStop = (com.fenvovel.framework.stops.Stop) get(destinationKey);
				routeAddress = (com.fenvovel.framework.address.Address) get(routeAddressKey);
				if (useGpsLocation) {
					destinationStop.setCurrentLocation(true);
				}
				// The shared sign height comes from the height of image 10605.
				DimensionValues.signHeight = this.audioContext.getUiFactory()
						.getImage(10605, 0, this.audioContext.getDisplay()).getHeight();
				selectNavMode();
				deviationSampleCount = 0;
				deviationSampleIndex = 0;
				useLiveRoute = false;
				routeShown = false;
				incidentCheckDone = false;
				trafficStatus = null;
				pendingDeviationCheck = false;
				avoidIncidentRequested = false;
				// Each start clears its per-trip flags, adds itself as the route manager's
				// listener, hides map decorations and publishes a new mapEventData whose -1 values
				// mean no speed limit and no turn distance.
				getMapPanel().setRouteVisible(true);
				((com.fenvovel.route.RouteManager) this.audioContext.getRouting()).addListener(this);
				setPendingFlag(false);
				setDeviated(false);
				hideMapDecorations();
				mapEventData = new com.fenvovel.module.nav.MapEventData();
				mapEventData.speedLimit = -1;
				mapEventData.turnDistance = -1;
				mapEventData.sign = null;
				put(mapEventDataKey, mapEventData);
				// The tracker may not have a location yet; then nothing is requested and only
				// 118041 is scheduled.
				cellLocationTracker = com.fenvovel.module.map.sdkmap.MapLocationTracker.attach(this.audioContext, this);
				com.fenvovel.location.LocationFix cellLocation = cellLocationTracker.getLocation();
				com.fenvovel.module.map.sdkmap.SdkMapController.create(this.audioContext, this).start();
				if (this.audioContext.getPlatform().isSimpleMode()) {
					simpleMode = true;
				}
				if (cellLocation != null) {
					put(com.fenvovel.module.nav.NavigationKeys.locationKey, cellLocation);
					if (cellLocation.getSource() == 0) {
						// Simple mode, and a kept trip (lastTripKey: its route comes back as the answer, no
						// choices), go straight to state 118040 and skip 118041.
						if (simpleMode || isSet(com.fenvovel.module.nav.NavigationKeys.lastTripKey)) {
							isRequestRoute = true;
							requestGpsBasedRouteChoices();
							scheduleState(118040);
							break;
						}
						requestGpsBasedRouteChoices();
					} else {
						// A non-GPS location asks for routes from the cell fix instead.
						requestCellRoutes(cellLocation);
					}
				}
				scheduleState(118041);
				break;
			}
			case 2:
				logMessage(this + ":: doBackDirectly()");
				// Action 2 leaves at once and goes to 118028.
				releaseNavigation();
				scheduleState(118028);
				break;
			case 3:
			case 56: {
				boolean directBack;
				// Action 56 keeps navigation running and sets the trip-ended flag; action 3
				// releases it. Both store whether it was 56 under arrivalKey, go to 118001 and
				// restore the decorations.
				if (action == 56) {
					directBack = true;
				} else {
					directBack = false;
				}
				if (!directBack) {
					releaseNavigation();
				} else {
					putBoolean(com.fenvovel.module.nav.NavigationKeys.tripEndedKey, true);
				}
				putBoolean(com.fenvovel.module.nav.NavigationKeys.arrivalKey, directBack);
				scheduleState(118001);
				restoreMapDecorations();
				break;
			}
			case 4: {
				com.fenvovel.module.i18n.RegionTable.getInstance();
				com.fenvovel.framework.audio.AudioHost app = this.audioContext;
				break;
			}
			case 5:
				startNavigation();
				break;
			case 6:
				// Retry after an error: ids 5, 22, 23, 24 and 25 reset the route and check
				// deviation again (118009); id 6 goes to 118010; other ids do nothing.
				if (failedRequestId != 5 && failedRequestId != 25 && failedRequestId != 22 && failedRequestId != 24
						&& failedRequestId != 23) {
					if (failedRequestId == 6) {
						scheduleState(118010);
					}
					break;
				}
				this.audioContext.getRouting().resetRoute();
				scheduleState(118009);
				break;
			case 7:
				logMessage("Moving map model :: do check deviation");
				// Action 7 reroutes: the old controller and requests are dropped, prompt 29 plays,
				// and a new controller starts checking deviation.
				if (routeRequestController != null) {
					routeRequestController.stop();
					routeRequestController = null;
				}
				this.audioContext.getRequestManager().cancelAll();
				routeRequestPending = true;
				isRequestRoute = true;
				this.audioContext.getAudioPlayer().stop();
				this.audioContext.getAudioPlayer().play(29);
				// A negative reroute mode asks for a new route from scratch; otherwise the
				// deviation reroute starts from the last on-route segment, edge, shape and point
				// offset.
				if (navEngine.getRerouteMode() < 0) {
					getRouteManager().requestRouteSimple(destinationStop, routeType, routeOptionType, true, this);
				} else {
					this.audioContext.getRouting().requestDeviationReroute(destinationStop, navEngine.getRerouteMode(),
							navEngine.getRerouteOperation(), deviationSegmentIndex, deviationEdgeIndex,
							deviationShapeIndex, deviationPointOffset, navEngine, this);
				}
				routeRequestController = new CurrentLocationRouteHandler(this.audioContext, this);
				routeRequestController.startCheckingDeviation();
				break;
			case 8:
				backToHome();
				break;
			case 9:
				startRouteFetch();
				break;
			case 10:
				navigationMode = 1;
				// Action 10 checks roaming; only when not roaming is the reroute-before-search
				// flag consumed, which starts navigation and goes to 118033. Every other case goes
				// to 118016.
				inRoaming = isInRoaming();
				logMessage("MovingMapModel :: doCheckRoamingOnNav :: isInRoaming = " + inRoaming);
				if (!inRoaming) {
					if (removeBoolean(rerouteBeforeSearchKey)) {
						logMessage("MovingMapModel :: doCheckRoamingOnNav :: KEY_B_IS_REROUTE_BEFORE_SEARCH = true");
						startNavigation();
						scheduleState(118033);
						break;
					}
					scheduleState(118016);
					break;
				}
				scheduleState(118016);
				break;
			case 12: {
				// The alert mode is stored with the roaming override; navigationMode 1 goes to
				// 118016, 2 to 118004, 3 applies the mode picked by action 16 or 17.
				boolean override = isSet(roamingOverrideKey);
				com.fenvovel.module.nav.AlertModeHelper.setAlertMode(navigationMode, override);
				switch (navigationMode) {
					case 1:
						scheduleState(118016);
						return;
					case 2:
						scheduleState(118004);
						return;
					case 3:
						applyNavModeEvent(pendingNavMode);
						return;
					default:
						return;
				}
			}
			case 13:
				handleBackKey();
				break;
			case 14:
				backToHome();
				break;
			case 15:
				// rebuild the nav map position with the heading-up state toggled
				if (this.navMapPosition != null) {
					com.fenvovel.framework.map.MapModel current = this.navMapPosition;
					// The new position has the heading-up state flipped and copies every drawing
					// field of the old one, so only the orientation changes.
					com.fenvovel.framework.map.MapModel toggled = createMapPosition(!current.isHeadingUp());
					toggled.setLatitude(current.getLatitude());
					toggled.setLongitude(current.getLongitude());
					toggled.setCenterLatitude(current.getCenterLatitude());
					toggled.setCenterLongitude(current.getCenterLongitude());
					toggled.setScreenOffsetX(current.getScreenOffsetX());
					toggled.setScreenOffsetY(current.getScreenOffsetY());
					toggled.setFocusX(current.getFocusX());
					toggled.setFocusY(current.getFocusY());
					toggled.setZoom(current.getZoom());
					toggled.setHeading(current.getHeading());
					toggled.setRoute(current.getRoute());
					toggled.setSegmentIndex(current.getSegmentIndex());
					toggled.setEdgeIndex(current.getEdgeIndex());
					toggled.setShapeIndex(current.getShapeIndex());
					toggled.setCityName(current.getCityName());
					toggled.setLayers(current.getOverlays());
					toggled.setMapLevel(current.getMapLevel());
					toggled.setDestination(current.getDestinationLatitude(), current.getDestinationLongitude());
					toggled.setArrivalView(current.isArrivalView());
					toggled.setDestinationInfo(current.getDestinationInfo());
					toggled.setSegmentEnd(current.getSegmentEnd());
					toggled.setSegmentStart(current.getSegmentStart());
					toggled.setTrafficInfo(current.getTrafficInfo());
					toggled.setPromptMode(current.getPromptMode());
					toggled.setRenderFlags(current.getRenderFlags());
					this.navMapPosition = toggled;
					getMapModel().setPosition(toggled, true);
				}
				break;
			case 16:
				// The chosen mode is sent as server setting 2 before the roaming check, which may
				// show the roaming prompt instead of applying it.
				pendingNavMode = 2;
				sendServerSetting(2, pendingNavMode);
				handleRoamingCheck(2);
				break;
			case 17:
				pendingNavMode = 1;
				sendServerSetting(2, pendingNavMode);
				handleRoamingCheck(1);
				break;
			case 19: {
				boolean override = isSet(roamingOverrideKey);
				com.fenvovel.module.nav.AlertModeHelper.setAlertMode(navigationMode, override);
				break;
			}
			case 36:
				putBoolean(rerouteBeforeSearchKey, true);
				// falls through to the reroute
			case 20:
				// In cell mode a reroute is not requested and 118013 is scheduled; otherwise the
				// route is asked for again from the live location with the stored type and option.
				if (getMapPanel().isCellMode()) {
					scheduleState(118013);
				} else {
					routeType = getIntOrMinusOne(routeTypeKey);
					routeOptionType = getIntOrMinusOne(routeOptionKey);
					useLiveRoute = true;
					isRequestRoute = true;
					this.audioContext.getRouting().resetRoute();
					this.audioContext.getAudioPlayer().stop();
					this.audioContext.getRouting().requestRouteSimple(destinationStop, routeType, routeOptionType, true,
							this);
					incidentCheckDone = false;
				}
				break;
			case 21:
				cancelRouteTask();
				break;
			case 22:
				if (trafficStatus != null) {
					scheduleState(118026);
				}
				break;
			case 23:
				avoidIncident();
				break;
			case 24:
			case 62:
				// Action 24 also cancels the pending requests; action 62 only ends the
				// avoid-incident state.
				if (action == 24) {
					cancelPendingRequests();
				}
				stopAvoidIncident();
				break;
			case 25:
				// replay the last prompt and the current traffic alert
				if (lastNavEvent != null && !this.audioContext.getAudioPlayer().isPlaying()) {
					lastNavEvent.setStatus(navEngine.getStatus());
					com.fenvovel.framework.audio.AudioBuffer[] soundBytes = this.audioContext.getNavAudioRules()
							.buildTurnAudio(lastNavEvent);
					this.audioContext.getAudioPlayer().queue(soundBytes);
					com.fenvovel.framework.traffic.TrafficSession traffic = getTrafficService();
					// The current incident is replayed too, when traffic setting 7 is 0 and a
					// traffic status exists.
					if (traffic != null && getServerInt((short) 7) == 0) {
						com.fenvovel.framework.traffic.TrafficIncident alertInfo = traffic.getState();
						if (alertInfo != null && trafficStatus != null) {
							playTrafficAlert(alertInfo, null);
						}
					}
				}
				break;
			case 27:
				setOverviewMode();
				break;
			case 28:
				setDetailMode();
				break;
			case 29:
				// Publishes the engine's route progress, or a new one for the active route.
				if (getRoute() != null) {
					put(navInfoKey, getRoute());
				}
				break;
			case 30:
				getMapPanel().zoomIn();
				break;
			case 31:
				getMapPanel().zoomOut();
				break;
			case 32: {
				com.fenvovel.framework.ui.Display2 sign = this.audioContext.getUiFactory().getImage(200, 0,
						this.audioContext.getDisplay());
				getMapModel().getSignOverlay().setIconHeight(sign.getHeight());
				break;
			}
			case 33: {
				// Action 33 resets the sign height and registers as the engine's listener again;
				// an engine that is not running leads to 118031.
				com.fenvovel.framework.ui.Display2 sign = this.audioContext.getUiFactory().getImage(200, 0,
						this.audioContext.getDisplay());
				getMapModel().getSignOverlay().setIconHeight(sign.getHeight());
				if (navEngine != null) {
					navEngine.registerListener(this);
					if (!navEngine.isRunning()) {
						scheduleState(118031);
					}
				}
				clearBrowserStack(false);
				SuggestManager.getInstance().setListener(null);
				com.fenvovel.browsercore.framework.BrowserCore.getInstance().reset();
				break;
			}
			case 35:
				// Action 35 restarts: the engine and traffic are stopped first, then navigation
				// starts again.
				stopNavEngine();
				startNavigation();
				break;
			case 38:
				postRouteEvent(118035);
				break;
			case 39:
				enableAutoCamera();
				break;
			case 40:
				restoreRouteState();
				break;
			case 41:
				resetMapView();
				break;
			case 42:
				requestTrafficSummary(true);
				break;
			case 43:
				requestTrafficSummary(false);
				break;
			case 44:
				cancelPendingRequests();
				break;
			case 46:
				if (removeBoolean(com.fenvovel.module.nav.NavigationKeys.navModeRequestKey)) {
					scheduleState(118037);
				}
				break;
			case 47:
				this.audioContext.getBacklightController().setMode(0);
				break;
			case 48:
				this.audioContext.getBacklightController().setMode(1);
				break;
			case 49: {
				boolean showFeedback;
				// The popup is shown unless preference 1009 is set or the shown count (1010) is
				// over the server maximum; for example a maximum of 3 with count 4 hides it.
				if (com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getMap().getBoolean(1009)) {
					// the user has disabled the popup
					showFeedback = false;
				} else {
					showFeedback = true;
				}
				int promptCount = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getMap().getInt(1010);
				int maxPromptCount = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getRoute()
						.lookupInt("NAV_EXIT_FEEDBACK_POPUP_COUNT");
				if (maxPromptCount > 0 && promptCount > maxPromptCount) {
					showFeedback = false;
				}
				putBoolean(feedbackPopupKey, showFeedback);
				// A shown popup increments the count and schedules no state; a hidden one goes
				// straight to 118038.
				if (showFeedback) {
					com.fenvovel.serverproxy.wrapper.TypedRecordStore preferences = com.fenvovel.serverproxy.ServerProxyRegistry
							.getInstance().getMap();
					promptCount++;
					preferences.putInt(1010, promptCount);
					break;
				}
				scheduleState(118038);
				break;
			}
			case 50:
				// Setting preference 1009 makes action 49 hide the popup from now on.
				com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getMap().putBoolean(1009, true);
				break;
			case 53:
				cellLocationTracker.stopTracking();
				break;
			case 55:
				scheduleState(118018);
				break;
			case 57:
				requestRouteChoices();
				break;
			case 59:
				requestRouteChoices();
				break;
			case 60:
				cellLocationTracker.startTracking();
				break;
			case 61:
				cellLocationTracker.stopTracking();
				break;
			case 63: {
				// Re-applies the server's nav mode and stores it under navModeKey.
				int mapSetting = getServerInt((short) 2);
				applyNavModeEvent(getServerInt((short) 2));
				putInt(navModeKey, mapSetting);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final void onBatchResult(int moduleId, int code, Vector data) {
		audioContext.getTraceLogger().log("nav:modID:" + moduleId + ",code:" + code, (byte) 1);
		// Module 0 carries route responses and module 1 nav-core statuses; others are only logged.
		switch (moduleId) {
			case 0:
				handleRouteResponse(code, data);
				break;
			case 1:
				handleNavCoreResponse(code);
				break;
			default:
				break;
		}
	}

	@Override
	public final void onEvent(com.fenvovel.framework.event.Event data) {
		if (data instanceof com.fenvovel.framework.nav.NavPromptEvent) {
			com.fenvovel.framework.nav.NavPromptEvent event = (com.fenvovel.framework.nav.NavPromptEvent) data;
			int nextIndex = event.getSegmentIndex();
			boolean targetNextSide;
			// After a type 4 segment the prompt looks two segments ahead; if the prompt distance
			// is shorter than that segment's total length, sound 85 replaces the turn prompt. For
			// example a distance of 80 before a segment of 120 plays 85.
			if (event.getRoute().getSegment(nextIndex).getType() == 4) {
				nextIndex += 2;
				if (nextIndex < event.getRoute().getSegmentCount()) {
					com.fenvovel.framework.route.RouteInfo2 segment = event.getRoute().getSegment(nextIndex);
					if (event.getDistance() < segment.getTotalLength()) {
						targetNextSide = true;
					} else {
						targetNextSide = false;
					}
				} else {
					targetNextSide = false;
				}
			} else {
				targetNextSide = false;
			}
			com.fenvovel.framework.audio.AudioBuffer[] prompts;
			if (targetNextSide) {
				prompts = new com.fenvovel.framework.audio.AudioBuffer[] { audioContext.getAudioFactory().createBufferFromInt(85) };
			} else {
				prompts = audioContext.getNavAudioRules().buildTurnAudio(event);
			}
			boolean dsrFlag = audioContext.getSpeechRecognizer().isRecording();
			boolean playing = audioContext.getAudioPlayer().isPlaying();
			// A running recognizer is reset. If the pending flow display is set, the stored flow
			// is shown on the UI thread while this thread waits up to 2 seconds on the task.
			if (dsrFlag || playing) {
				if (dsrFlag) {
					com.fenvovel.module.audio.dsr.DsrManager.getInstance().reset();
				}
				if (pendingRouteFlowDisplay) {
					pendingRouteFlowDisplay = false;
					Object uiFlow = remove(uiFlowKey);
					if (uiFlow instanceof com.fenvovel.flow.FlowNode) {
						com.fenvovel.flow.FlowNode flowNode = (com.fenvovel.flow.FlowNode) uiFlow;
						RouteFlowDisplayTask displayNotification = new RouteFlowDisplayTask(this, flowNode);
						synchronized (displayNotification) {
							com.fenvovel.app.BaseApplication.getInstance().getToolkit()
									.runOnUiThread(displayNotification);
							try {
								displayNotification.wait(2 * 1000);
							} catch (InterruptedException ex) {
							}
						}
					}
				}
			}
			// to replace the existing prompt
			if (event.isUrgent()) {
				audioContext.getAudioPlayer().stop();
			}
			audioContext.getAudioPlayer().queue(prompts);
			lastNavEvent = event;
			// With server setting 13 at 2, each prompt suspends the power manager and keeps the
			// platform alive.
			if (getServerInt((short) 13) == 2) {
				audioContext.getPowerManager().setSuspended(true);
				audioContext.getPlatform().keepAlive();
			}
		} else if (data instanceof com.fenvovel.framework.nav.NavInfo) {
			com.fenvovel.framework.nav.NavInfo navInfo = (com.fenvovel.framework.nav.NavInfo) data;
			// Only on-route updates save the progress indices, so after a deviation they still
			// point at the last on-route position.
			if (navInfo != null && navInfo.getStatus() != null && !navInfo.getStatus().isDeviated()
					&& navInfo.getRouteProgress() != null) {
				deviationSegmentIndex = navInfo.getRouteProgress().getSegmentIndex();
				deviationEdgeIndex = navInfo.getRouteProgress().getEdgeIndex();
				deviationShapeIndex = navInfo.getRouteProgress().getShapeIndex();
				deviationPointOffset = navInfo.getRouteProgress().getPointOffset();
			}
			// Both distances are scaled by longRangeLimits[1] and shifted right by 13 before the
			// 400 and 500 thresholds below.
			int distance = navInfo.getTurnDistance() * com.fenvovel.framework.nav.NavConstants.longRangeLimits[1] >> 13;
			long lastDistance = navInfo.getRemainingDistance() * com.fenvovel.framework.nav.NavConstants.longRangeLimits[1] >> 13;
			com.fenvovel.framework.res.StringResource stringLookup = audioContext.getStringResource();
			int signBaseIndex = navInfo.getTurnType();
			String text;
			if (signBaseIndex >= 0) {
				text = MovingMapUtil.getTextForIndex(audioContext, signBaseIndex);
			} else {
				text = "";
			}
			com.fenvovel.framework.ui.Display2 nextSign = null;
			// A turn sign image is loaded only in the reroute state.
			if (navInfo.getSignId() != -1 && isRerouteState()) {
				int[] signSize = ((UiFactory) audioContext.getUiFactory()).getTurnIconIds(navInfo.getSignId(), 2);
				nextSign = audioContext.getUiFactory().getImage(signSize[0], signSize[1],
						audioContext.getUiFactory().getDefaultDisplay());
			}
			if (isDeviationState()) {
				// In the deviation state, a turn under 400 with more than 400 to go switches
				// detail to overview when server setting 2 is 3. Later updates count up and, on
				// the third, go back to detail.
				if (distance < 400 && lastDistance > 400L) {
					int mapSetting = getServerInt((short) 2);
					if (isDetailMode() && mapSetting == 3) {
						setOverviewMode();
						autoOverviewOn = true;
					}
				} else if (autoOverviewOn) {
					deviationTicks += 1L;
					if (deviationTicks > 2L && !isDetailMode()) {
						setDetailMode();
						deviationTicks = 0L;
						autoOverviewOn = false;
					}
				}
			}
			if (getServerInt((short) 13) == 2) {
				long ticks = System.currentTimeMillis();
				// Near a turn (under 500) the device is woken at most every 20 seconds.
				if (distance < 500 && ticks - lastTalkbackTime > 20 * 1000) {
					audioContext.getPowerManager().setSuspended(true);
					audioContext.getPlatform().keepAlive();
					lastTalkbackTime = System.currentTimeMillis();
				}
			}
			if (getTrafficService() != null) {
				getTrafficService().attachNavigator(navEngine.getTracker());
			}
			// The paused flag is cleared so handleNavPosition can set it again for this update.
			positionPaused = false;
			if (handleNavPosition(navInfo, signBaseIndex, text, nextSign)) {
				if (isRerouteState() || isDeviationState() || isArrivingState() || isSet(resumePendingKey)) {
					// The arrival time is worked out once per cycle, when the counter is 0.
					if (reportCounter == 0) {
						arrivalTimeText = stringLookup.formatTimeOfDay(navInfo.getRemainingTime() + System.currentTimeMillis());
					}
					// the distance is shown for 5 updates, then the arrival time
					String infoText;
					boolean refreshDsp;
					if (reportCounter < 5) {
						infoText = stringLookup.formatDistance(navInfo.getRemainingDistance());
						refreshDsp = true;
					} else {
						infoText = arrivalTimeText;
						refreshDsp = false;
					}
					// Counts 0 to 4 show distance and 5 to 10 the arrival time; after 10 it goes
					// back to 0, so five distance updates are followed by six time updates.
					reportCounter++;
					if (reportCounter > 10) {
						reportCounter = 0;
					}
					boolean isArrival = false;
					if (data instanceof com.fenvovel.framework.nav.ArrivalEvent) {
						isArrival = true;
					}
					com.fenvovel.framework.traffic.TrafficStatus trafficEvent = null;
					// The status is shown only while the tracker is on the route it was received
					// for.
					if (trafficStatus != null && trafficRoute == navEngine.getTracker().getRoute()) {
						trafficEvent = trafficStatus;
					}
					if (mapEventData == null) {
						mapEventData = new com.fenvovel.module.nav.MapEventData();
					}
					mapEventData.currentStreet = navInfo.getStreetName();
					mapEventData.turnDistance = navInfo.getTurnDistance();
					mapEventData.turnType = signBaseIndex;
					mapEventData.arrival = isArrival;
					mapEventData.deviated = navInfo.isDeviated();
					mapEventData.showDistance = refreshDsp;
					mapEventData.nextStreet = navInfo.getNextStreet();
					mapEventData.title = navInfo.getNextCity();
					mapEventData.sign = nextSign;
					mapEventData.laneInfo = navInfo.getLaneInfo();
					mapEventData.turnText = text;
					mapEventData.trafficStatus = trafficEvent;
					mapEventData.infoText = infoText;
					mapEventData.speedLimit = navInfo.getSpeedLimit();
					mapEventData.distanceText = stringLookup.formatDistance(navInfo.getRemainingDistance());
					mapEventData.arrivalTimeText = arrivalTimeText;
					if (navInfo.getRouteProgress() != null) {
						if (navInfo.getRouteProgress().getFix() != null) {
							mapEventData.currentSpeed = navInfo.getRouteProgress().getFix().getHeading();
						}
						if (navInfo.getRouteProgress().getDestinationInfo() != null) {
							mapEventData.destinationName = navInfo.getRouteProgress().getDestinationInfo().getName();
							mapEventData.destinationDistance = navInfo.getRouteProgress().getDestinationInfo()
									.getDistance();
							mapEventData.destinationAddress = navInfo.getRouteProgress().getDestinationInfo()
									.getAddress();
						}
						com.fenvovel.framework.route.RouteInfo2 segment = navInfo.getRouteProgress()
								.getCurrentSegment();
						if (segment != null) {
							int[] path = segment.getShapePoints();
							// Shape points are passed only when the segment has attribute 0 and
							// more than one point; otherwise they are cleared.
							if (segment.hasAttribute((byte) 0) && path != null && path.length > 1) {
								mapEventData.shapePoints = path;
								mapEventData.shapeTypes = segment.getShapeTypes();
							} else {
								mapEventData.shapePoints = null;
								mapEventData.shapeTypes = null;
							}
						}
					}
					put(mapEventDataKey, mapEventData);
					scheduleState(100001);
					// Outside the deviation, arrival and resume cases the position is shown at
					// level 6 without being stored.
					if (!isDeviationState() && !isArrivingState() && !isSet(resumePendingKey)) {
						com.fenvovel.framework.map.MapModel mapPosition = buildMapPosition(navInfo, 6, false);
						getMapModel().showPosition(mapPosition);
					} else if (data instanceof com.fenvovel.framework.nav.ArrivalEvent) {
						arrivalViewShown = true;
						// The level drops to 1 only on entering the arrival view, not on each
						// arrival update.
						if (navMapPosition == null || !navMapPosition.isArrivalView()) {
							mapLevel = 1;
						}
						com.fenvovel.framework.nav.ArrivalEvent arrivalEvent = (com.fenvovel.framework.nav.ArrivalEvent) data;
						com.fenvovel.framework.map.MapModel mapPosition = createMapPosition(arrivalViewShown);
						com.fenvovel.framework.gps.GpsData gpsData = arrivalEvent.getFix();
						com.fenvovel.framework.nav.RouteProgress route = arrivalEvent.getRouteProgress();
						com.fenvovel.framework.gps.GpsData routeData = route.getPosition();
						fillMapPosition(mapPosition, route, gpsData, true);
						mapPosition.setDestination(routeData.getTileX(), routeData.getThreshold());
						mapPosition.setMapLevel(10);
						mapPosition.setArrivalView(true);
						if (!userZoomed) {
							int level;
							if (!mapPosition.isArrivalView()) {
								level = 1;
							} else if (MovingMapUtil.isAtRouteEnd(audioContext)) {
								// zoom out until both the position and the destination fit on half the screen
								int fromLat = mapPosition.getLatitude();
								int fromLon = mapPosition.getLongitude();
								int toLat = mapPosition.getDestinationLatitude();
								int toLon = mapPosition.getDestinationLongitude();
								int fromY = com.fenvovel.map60.MapScaleUtil.levelIndexOf(fromLat);
								int fromX = com.fenvovel.map60.MapScaleUtil.toMapUnits(fromLon);
								int toY = com.fenvovel.map60.MapScaleUtil.levelIndexOf(toLat);
								int dx = Math.abs(fromX - com.fenvovel.map60.MapScaleUtil.toMapUnits(toLon));
								int dy = Math.abs(fromY - toY);
								int width = audioContext.getMapScreen().getWidth();
								int height = audioContext.getMapScreen().getHeight();
								int scaledX = dx + 30;
								level = 1;
								int scaledY = dy + 30;
								// Each step halves the offsets and adds 15. For example dx 500 and
								// dy 100 on a 320×240 map: level 1 gives 530 and 130, over half
								// the width, so level 2 gives (60+500)>>2 = 140 and (60+100)>>2 =
								// 40, which fit. The loop stops at farZoomLevel.
								while ((scaledX > width / 2 || scaledY > height / 2) && level < farZoomLevel) {
									level++;
									scaledX = (15 << level) + dx >> level;
									scaledY = (15 << level) + dy >> level;
								}
							} else {
								level = 1;
							}
							mapLevel = level;
							updateZoomLevel(mapLevel);
						}
						mapPosition.setZoom(audioContext.getMapZoomHolder().stepFor(mapLevel));
						setMapPosition(mapPosition);
					} else {
						// Leaving the arrival view resets the sign height and the level for the
						// current mode.
						if (arrivalViewShown) {
							com.fenvovel.framework.ui.Display2 sign = audioContext.getUiFactory().getImage(200, 0,
									audioContext.getDisplay());
							getMapModel().getSignOverlay().setIconHeight(sign.getHeight());
							arrivalViewShown = false;
							if (isDetailMode()) {
								mapLevel = 3;
							} else {
								mapLevel = 1;
							}
						}
						com.fenvovel.framework.map.MapModel mapPosition = buildMapPosition(navInfo, 6, false);
						mapPosition.setCityName(navInfo.getNextCity());
						com.fenvovel.framework.nav.RouteProgress routeProgress = navEngine.getTracker();
						// Pieces ahead are sampled only when the level is 4 or lower.
						if (routeProgress != null && mapLevel <= 4) {
							if (navInfoSampler == null) {
								navInfoSampler = audioContext.getRouteProgressFactory()
										.createProgress(audioContext.getGpsProvider());
							}
							// sample route pieces ahead and mark those not close to one already taken
							navInfoSampler.copyFrom(routeProgress);
							// Starting 30 ahead, each round takes a piece 15 long and then moves
							// 45 on, so pieces start at 30, 90, 150, 210 and 270 ahead of the
							// tracker.
							navInfoSampler.setDistance(navInfoSampler.getDistance() + 30);
							Vector markers = new Vector<>();
							Vector path = new Vector<>();
							com.fenvovel.framework.map.ZoomLevels mapZoomHolder = audioContext.getMapZoomHolder();
							for (int i = 0; i < 5; i++) {
								int latitude1 = navInfoSampler.getPosition().getLatitude();
								int longitude1 = navInfoSampler.getPosition().getLongitude();
								navInfoSampler.setDistance(navInfoSampler.getDistance() + 15);
								int latitude2 = navInfoSampler.getPosition().getLatitude();
								int longitude2 = navInfoSampler.getPosition().getLongitude();
								boolean append = true;
								for (int j = 0; j < path.size(); j++) {
									int[] piece = (int[]) path.elementAt(j);
									int dist = mapZoomHolder.tileKey(piece[0], piece[1], piece[2], piece[3],
											latitude1, longitude1);
									int dist2 = mapZoomHolder.tileKey(piece[0], piece[1], piece[2], piece[3],
											latitude2, longitude2);
									// A piece within 50 (by tileKey) of a piece already kept is
									// dropped; only kept pieces from the third round on become
									// markers.
									if (dist < 50 || dist2 < 50) {
										append = false;
										break;
									}
								}
								if (append) {
									if (i > 1) {
										markers.addElement(audioContext.getMapPositionFactory().createFeature(latitude1,
												longitude1, latitude2, longitude2));
									}
									path.addElement(new int[] { latitude1, longitude1, latitude2, longitude2 });
								}
								navInfoSampler.setDistance(navInfoSampler.getDistance() + 45);
							}
							// the pieces ahead are the map's sections, which it draws as arrows (not its features)
							mapPosition.setLayers(markers);
						}
						setMapPosition(mapPosition);
					}
					long currentTime = System.currentTimeMillis();
					// Every 120 seconds the route option is checked; one failure stops further
					// checks.
					if (currentTime > this.navStartTime + 120 * 1000 && !routeUpdateCheckFailed) {
						this.navStartTime = currentTime;
						if (!getRouteManager().checkRouteOption(this, false, 0)) {
							routeUpdateCheckFailed = true;
						}
					}
				}
				// Unless notifications are suppressed, one with the turn distance, speed limit
				// text and next city is posted under the destination label when a speed limit is
				// known; otherwise notifications are cleared.
				if (!com.fenvovel.app.NotificationCenter.getInstance().isSuppressed()) {
					if (navInfo.getSpeedLimit() >= 0) {
						String prompt = stringLookup.formatDistance((long) navInfo.getTurnDistance());
						int speedLimit = navInfo.getSpeedLimit();
						String message = prompt + " " + MovingMapUtil.getTextForIndex(audioContext, speedLimit) + " "
								+ navInfo.getNextCity();
						com.fenvovel.app.NotificationCenter notificationCenter = com.fenvovel.app.NotificationCenter
								.getInstance();
						Object destination = get(destinationKey);
						notificationCenter.update(destination instanceof com.fenvovel.framework.stops.Stop
								? MovingMapUtil.getStopLabel((com.fenvovel.framework.stops.Stop) destination)
								: "", message);
					}
				} else {
					com.fenvovel.app.NotificationCenter.getInstance().clear();
				}
				// With server setting 3 at 3, the route is checked at the tracker's current
				// segment.
				if (getServerInt((short) 3) == 3) {
					com.fenvovel.framework.nav.RouteProgress route = navEngine.getTracker();
					if (route != null) {
						getRouteManager().checkRoute(this, route.getSegmentIndex());
					}
				}
				if (isSet(resumePendingKey)) {
					applyNavModeEvent(getServerInt((short) 2));
				}
				// Cleared only after an update that was let through.
				firstNavUpdate = false;
			}
		} else if (data instanceof com.fenvovel.framework.nav.GpsStatusEvent) {
			handleGpsStatus((com.fenvovel.framework.nav.GpsStatusEvent) data);
		} else if (data instanceof com.fenvovel.framework.traffic.TrafficStatus) {
			handleTrafficStatus((com.fenvovel.framework.traffic.TrafficStatus) data);
		} else if (data instanceof com.fenvovel.framework.traffic.TrafficEvent) {
			com.fenvovel.framework.traffic.TrafficEvent event = (com.fenvovel.framework.traffic.TrafficEvent) data;
			if (getServerInt((short) 7) == 0) {
				// Type 0 events are spoken; other types only mark the incident check done, once
				// per request, when traffic is allowed.
				if (event.getType() == 0) {
					playTrafficAlert(event.getIncident(), event);
				} else if (!incidentCheckDone && getServerInt((short) 7) == 0 && routeType != 7
						&& !audioContext.getPlatform().isSimpleMode()
						&& !com.fenvovel.module.i18n.RegionalFeatures.getInstance().trafficOff) {
					incidentCheckDone = true;
				}
			}
		} else if (data instanceof com.fenvovel.framework.nav.RouteSwitchEvent) {
			handleNavigationEvent((com.fenvovel.framework.nav.RouteSwitchEvent) data);
		}
	}

	@Override
	public final void onResponse(com.fenvovel.framework.serverproxy.ServerRequest request, int modeId) {
	}

	public final void setListener(MovingMapListener l) {
		this.listener = l;
	}

	/**
	 * shows a message on the nav map.
	 */
	protected final void postMessageEvent(String msg, String ext) {
		// Reuses the banner data: the route fields are cleared and the message goes in as the
		// title.
		if (mapEventData == null) {
			mapEventData = new com.fenvovel.module.nav.MapEventData();
		}
		mapEventData.title = msg;
		mapEventData.currentStreet = null;
		mapEventData.turnDistance = -1;
		mapEventData.nextStreet = null;
		mapEventData.sign = null;
		mapEventData.laneInfo = 0;
		mapEventData.distanceText = null;
		mapEventData.speedLimit = -1;
		// A null extra text leaves showDistance as it was; a non-null one hides the distance.
		if (ext == null) {
			mapEventData.infoText = ext;
		} else {
			mapEventData.showDistance = false;
			mapEventData.infoText = ext;
		}
		put(mapEventDataKey, mapEventData);
		scheduleState(100001);
	}

	protected final boolean notifyGpsArrived(com.fenvovel.location.LocationFix location) {
		logMessage("MovingMapModel :: notifyGpsArrived");
		// In simple mode routes are requested and 118003 follows without storing the location;
		// otherwise the location is stored and 118042 shows the choices.
		if (simpleMode) {
			requestGpsBasedRouteChoices();
			scheduleState(118003);
		} else {
			put(com.fenvovel.module.nav.NavigationKeys.locationKey, location);
			if (get(routeChoicesKey) != null) {
				logMessage("alreay has route choices available");
			} else {
				requestGpsBasedRouteChoices();
			}
			scheduleState(118042);
		}
		// Always reports the location as used.
		return true;
	}

	@Override
	public final int getMaxZoomLevel() {
		// This matches getMinZoomLevel: heading-up or detail gives the near level, otherwise the far
		// level.
		return navMapPosition != null ? (navMapPosition.isHeadingUp() ? nearZoomLevel : farZoomLevel)
				: (isDetailMode() ? nearZoomLevel : farZoomLevel);
	}

	@Override
	public final com.fenvovel.framework.module.ConfigStore getModules() {
		return audioContext.getModuleManager();
	}

	@Override
	public final com.fenvovel.framework.serverproxy.TrafficRequest request(com.fenvovel.framework.comm.ConnectionInfo info,
			com.fenvovel.framework.serverproxy.ServerListener handler) {
		// Traffic requests go through the application instance.
		return com.fenvovel.app.BaseApplication.getInstance().request(info, handler);
	}

	final void selectFirstRoute(int reason) {
		// Selects the first route and goes to 118010; the reason is not used.
		putInt(routeIndexKey, 0);
		scheduleState(118010);
	}

	@Override
	public final void onError(com.fenvovel.framework.serverproxy.ServerRequest request, int reason) {
		// Reason 1 is ignored; other errors go to the base handler.
		if (reason != 1) {
			super.onError(request, reason);
		}
	}

	@Override
	protected final void onActivate(boolean active) {
		com.fenvovel.flow.FlowLock.setLocked(false);
		// The last banner is published again so the screen shows it on return.
		if (mapEventData != null) {
			put(mapEventDataKey, mapEventData);
			scheduleState(100001);
		}
		getMapModel().getSignOverlay();
		com.fenvovel.framework.ui.Display2 sign = audioContext.getUiFactory().getImage(200, 0, audioContext.getDisplay());
		int cameraSetting = com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getRoute()
				.lookupInt("TRAFFIC_CAMERA");
		boolean cameraEnabled;
		// Camera icons and alerts are on only when traffic item 100 is 0 and the server setting is
		// 1, the same rule playTrafficAlert uses.
		if (com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getTraffic().getItemValue(100) == 0
				&& cameraSetting == 1) {
			cameraEnabled = true;
		} else {
			cameraEnabled = false;
		}
		getMapModel().getSignOverlay().setIconHeight(sign.getHeight());
		getMapModel().setIncidentsVisible(false);
		getMapModel().setCameraVisible(cameraEnabled);
		getMapModel().setCameraAlertsEnabled(cameraEnabled);
		getMapModel();
		TrafficMapView.refreshAll();
		getMapPanel().addOverlay(this);
		getMapPanel().setRouteVisible(true);
	}

	protected final boolean notifyCellLocationArrived(com.fenvovel.location.LocationFix cellLocation) {
		logMessage("MovingMapModel :: notifyCellLocationArrived :: isRequestRoute = " + isRequestRoute);
		boolean routeRequested;
		// Only the first location is used; later calls, or existing route choices, return false
		// without a request.
		if ((com.fenvovel.location.LocationFix) get(com.fenvovel.module.nav.NavigationKeys.locationKey) != null) {
			routeRequested = false;
		} else {
			put(com.fenvovel.module.nav.NavigationKeys.locationKey, cellLocation);
			if (get(routeChoicesKey) != null) {
				logMessage("[FATAL] route choices are not null");
				routeRequested = false;
			} else {
				requestCellRoutes(cellLocation);
				routeRequested = true;
			}
		}
		return routeRequested;
	}

	final com.fenvovel.framework.map.MapModel createMapPosition(boolean pure) {
		// Type 1 for a detail-mode position unless pure, type 2 otherwise.
		return audioContext.getMapPositionFactory().createModel(isDetailMode() && !pure ? 1 : 2);
	}

	@Override
	public final com.fenvovel.framework.trace.TraceLogger getTrace() {
		return audioContext.getTraceLogger();
	}

	@Override
	public final void setZoomLevel(int level) {
		// A new level is remembered for the current mode only, so switching modes brings back the
		// level the user picked there.
		if (level != this.mapLevel) {
			userZoomed = true;
			this.mapLevel = level;
			if (isDetailMode()) {
				detailZoomLevel = level;
			} else {
				overviewZoomLevel = level;
			}
		}
		System.currentTimeMillis();
	}

	@Override
	public final com.fenvovel.framework.data.BitOps getDataStore() {
		return audioContext.getBitOps();
	}

	@Override
	public final void onEntered() {
		logMessage(this + " :: onEntered");
		// Locks the flow and tears navigation down; comms resume and the decorations come back.
		com.fenvovel.flow.FlowLock.setLocked(true);
		releaseNavigation();
		if (routeRequestController != null) {
			routeRequestController.stop();
		}
		if (cellLocationTracker != null) {
			cellLocationTracker.release();
		}
		com.fenvovel.app.CommManager.getInstance().resume();
		audioContext.getStatusReporter().setRouteId(null);
		restoreMapDecorations();
		// The first exit after navigation started reports the stat and queues ActionTask(4) on
		// thread 8.
		if (!releasedOnce && navStarted) {
			releasedOnce = true;
			reportRouteStat();
			com.fenvovel.app.ActionTask task = new com.fenvovel.app.ActionTask(4);
			com.fenvovel.app.ThreadRegistry.getThread(8).addJob(task);
		}
		com.fenvovel.app.NotificationCenter.getInstance().release();
		audioContext.getMapScreen().addOverlay((com.fenvovel.framework.map.ui.MapOverlayView) null);
		released = true;
	}

	@Override
	public final void onMapDragged() {
		// A drag is ignored when the map position has no route; if the panel or its component is
		// missing, panning turns on anyway.
		if (getMapPanel() != null && getMapPanel().getMapComponent() != null) {
			com.fenvovel.framework.map.MapModel mapPosition = getMapPanel().getMapComponent().getPosition();
			if (mapPosition == null || mapPosition.getRoute() == null) {
				return;
			}
		}
		((MapViewBase) audioContext.getMapController()).setPanning(true);
		panningMode = true;
	}

	@Override
	public final boolean shouldInterceptCommand(int menuId) {
		// Only menu command 23 is intercepted.
		return menuId == 23;
	}

	@Override
	protected final void onDeactivate() {
		getMapModel();
		// Releases traffic map views with argument 20 and stops the route controller and cell
		// tracker.
		TrafficMapView.release(20);
		if (routeRequestController != null) {
			routeRequestController.stop();
		}
		if (cellLocationTracker != null) {
			cellLocationTracker.release();
		}
	}

	@Override
	public final com.fenvovel.framework.nav.RouteProgress getRoute() {
		com.fenvovel.framework.nav.RouteProgress routeProgress;
		// Without an engine tracker a new progress is built for the active route each time.
		if (navEngine != null && navEngine.getTracker() != null) {
			routeProgress = navEngine.getTracker();
		} else {
			routeProgress = audioContext.getRouteProgressFactory().createProgress(audioContext.getGpsProvider());
			routeProgress.setRoute(audioContext.getRouting().getActiveRoute());
		}
		return routeProgress;
	}

	@Override
	public final void setDetailMode() {
		// After the base switch, the sign height is reset and updateNavMode picks the level and
		// posts the route event.
		super.setDetailMode();
		com.fenvovel.framework.ui.Display2 sign = audioContext.getUiFactory().getImage(200, 0, audioContext.getDisplay());
		getMapModel().getSignOverlay().setIconHeight(sign.getHeight());
		updateNavMode();
	}

	@Override
	public final void setOverviewMode() {
		// After the base switch, updateNavMode picks the overview level and posts the route event.
		super.setOverviewMode();
		updateNavMode();
	}

	protected final MapFeatureBuilder getMapFeatureBuilder() {
		// Created on first use and kept.
		if (mapFeatureBuilder == null) {
			mapFeatureBuilder = new MapFeatureBuilder(audioContext);
		}
		return mapFeatureBuilder;
	}

	protected final void stopCellTracking() {
		// The tracker is released but still referenced, then 118043 is scheduled.
		if (cellLocationTracker != null) {
			cellLocationTracker.release();
		}
		scheduleState(118043);
	}
}

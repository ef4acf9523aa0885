/*
 * Drives one navigation session. startRoute stores the routes and queues a NavTask through the
 * ThreadManager, and that task calls runNavigation. runNavigation moves between the
 * NavStateMachine polling on the chosen route, local route generation from the path tree, and the
 * NavigationMonitor and NavigationLoop fallbacks, picked by the handset level, until the running
 * flag is cleared. The report and send methods turn their arguments into events from the
 * NavigationFactory and hand them to the registered ModuleCallback. start() and stop() clear
 * running and halt the helpers, which ends the loop.
 */
package com.fenvovel.nav;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.handset.AdjustableLevel;
import com.fenvovel.framework.handset.LevelFactory;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.map.TileData;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.nav.ArrivalEvent;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.GpsStatusEvent;
import com.fenvovel.framework.nav.RouteSwitchEvent;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.nav.NavInfo;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.nav.NavPromptEvent;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteData;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.util.GeoMath;

import java.util.Vector;

public final class NavEngine implements NavigationController {

	/**
	 * Passed at construction to NavigationMonitor, NavStateMachine and NavigationLoop; the static
	 * initializer sets it to 1280.
	 */
	private static int bufferSize;

	/**
	 * Caps local route generation outside adi mode. With the value 1, a second local route is
	 * tried only after resetSptCounter clears sptRouteCount, or while isInAdiMode is true.
	 */
	private static int maxSptAttempts;

	private NavigationLoop offRouteHandler;
	/**
	 * Set to the current time just before each state machine poll in runNavigation.
	 */
	private long lastLocationTime;
	/**
	 * Passed as the first argument of onBatchResult, both by runNavigation and by NavTask.run;
	 * setMode sets it to 1.
	 */
	protected int pendingStatus;
	protected RouteResult[] routes;

	protected int navStatusFlag;

	private ShapeRouteMatcher sptSnapper;
	private ModuleCallback listener;

	/**
	 * Index into routes of the route being followed. It is -1 when startRoute found no route with
	 * the requested id.
	 */
	private int routeIndex;

	private int routeMode;

	private String routeTag;
	/**
	 * Taken from routes when runNavigation starts. Later replacements by tryLocalRoute do not
	 * change it, so getStatus falls back to the first route of the original set.
	 */
	private RouteResult[] routeSnapshot;

	private boolean running = false;

	/**
	 * Counts local route generations since the last reset and is compared with maxSptAttempts.
	 */
	private int sptRouteCount = 0;
	private GpsProvider gpsSource;

	private MapController mapProvider;

	private ThreadManager threadPool;

	private GpsService gpsStatus;

	private NavigationFactory navEventFactory;
	
	protected GpsSession gpsFeed;

	private RouteController routeGuide;

	private NavigationTuner navContext;

	private BitOps dataStore;

	protected TraceLogger traceRecorder;

	private AdjustableLevel handsetState;

	/**
	 * Five fix slots created up front. getPositions exposes them, and tryLocalRoute calculates
	 * routes from them.
	 */
	private GpsData[] gpsHistory;

	protected RouteMatcher routeRequester;

	private NavigationMonitor adiMode;

	private NavStateMachine navStateMachine;

	static {
		bufferSize = 1280;
		maxSptAttempts = 1;
	}

	/**
	 * The three helpers share this engine's collaborators and must be built in this order, because
	 * routeRequester is handed to both others and adiMode to the state machine. Without a
	 * LevelFactory, handsetState stays null and isInAdiMode answers false.
	 */
	protected NavEngine(GpsProvider gpsSource, GpsService gpsStatus,
			GpsSession gpsFeed, TraceLogger traceRecorder,
			NavigationFactory navEventFactory, BitOps dataStore,
			NavigationTuner navContext, ZoomLevels mapChanges,
			MapController mapProvider, RouteController routeGuide,
			HandlePool poiSource, ThreadManager threadPool,
			LevelFactory handme, int maxRetryCount, int minDistToFirstDiscreetUpdate) {
		this.gpsSource = gpsSource;
		this.gpsStatus = gpsStatus;
		this.gpsFeed = gpsFeed;
		this.mapProvider = mapProvider;
		this.navEventFactory = navEventFactory;
		this.dataStore = dataStore;
		this.routeGuide = routeGuide;
		this.navContext = navContext;
		this.threadPool = threadPool;
		this.traceRecorder = traceRecorder;
		if (handme != null) {
			this.handsetState = handme.createLevel(0);
		}
		this.gpsHistory = new GpsData[] { gpsSource.createDefaultFix(),
				gpsSource.createDefaultFix(), gpsSource.createDefaultFix(),
				gpsSource.createDefaultFix(), gpsSource.createDefaultFix() };
		this.routeRequester = new RouteMatcher(this,
				navContext.getSpeedTable(), gpsSource, navEventFactory,
				navContext, dataStore, traceRecorder);
		this.adiMode = new NavigationMonitor(this, gpsStatus, traceRecorder,
				gpsSource, navEventFactory, dataStore, navContext, mapChanges,
				poiSource, routeRequester, bufferSize, 12);
		this.navStateMachine = new NavStateMachine(this, gpsStatus,
				traceRecorder, gpsSource, navEventFactory, dataStore,
				navContext, routeRequester, adiMode, bufferSize, maxRetryCount,
				minDistToFirstDiscreetUpdate);
	}

	// Heading of the given segment; a very short segment is widened by one
	// neighbouring point to get a stable direction.
	protected static int segmentHeading(RouteEdge edge, int segment) {
		// The edge needs at least two points. On a four point edge, segment 3 becomes the pair 2
		// to 3. If those two lie under 6 apart, the start cannot move past the last point, so the
		// end moves back and the bearing runs from point 1 to 3. Segment 0 with a short first pair
		// measures from point 0 to 2 instead.
		int segmentEnd = segment;
		if (segmentEnd == edge.getSize() - 1)
			segmentEnd--;
		int segmentStart = segmentEnd + 1;

		int fromLat = edge.getX(segmentEnd);
		int fromLon = edge.getY(segmentEnd);

		int toLat = edge.getX(segmentStart);
		int toLon = edge.getY(segmentStart);
		int SEG_LENGTH_IN_METERS = 6;
		// Only one neighbour is added, so the widened pair can still be short; its bearing is then
		// used as is.
		if (GeoMath.hypot(fromLat - toLat, fromLon - toLon) < SEG_LENGTH_IN_METERS) {
			if (segmentStart < edge.getSize() - 1) {
				segmentStart++;

				toLat = edge.getX(segmentStart);
				toLon = edge.getY(segmentStart);
			} else if (segmentEnd > 0) {
				segmentEnd--;

				fromLat = edge.getX(segmentEnd);
				fromLon = edge.getY(segmentEnd);

			}
		}

		return GeoMath.computeBearing(fromLat, fromLon, toLat, toLon);
	}

	/**
	 * Linear search on getCount. The first match wins, and -1 means no match or a null array.
	 */
	private static int indexOfRouteId(RouteResult[] routes, int routeId) {
		int i = 0;
		for (; routes != null && i < routes.length; i++) {
			if (routes[i].getCount() == routeId)
				return i;
		}

		return -1;
	}

	/**
	 * Clears the counter only while the current route exists and reports itself incomplete. A
	 * complete current route keeps the count, so maxSptAttempts then limits further local
	 * generation.
	 */
	private void resetSptCounter() {
		if ((routes != null) && (routeIndex >= 0)
				&& (routeIndex < routes.length) && (routes[routeIndex] != null)
				&& (!routes[routeIndex].isComplete())) {
			sptRouteCount = 0;
		}
	}

	@Override
	public final void start() {
		navStateMachine.stop();

		adiMode.running = false;
		if (offRouteHandler != null) {
			offRouteHandler.running = false;
		}
		mapProvider.setActive(false);

		running = false;
	}

	@Override
	public final void setMode(int value) {
		pendingStatus = 1;
	}

	@Override
	public final void startRoute(int mode, String tag, RouteResult[] routes,
			int alternateId) {
		routeMode = mode;
		routeTag = tag;
		this.routes = routes;
		routeIndex = indexOfRouteId(routes, alternateId);
		// running is set only after stopAll. Stopping an earlier NavTask calls start(), which
		// clears the flag, so setting it before stopAll could leave the new session stopped.
		threadPool.stopAll();

		running = true;

		// The task keeps the listener registered at this moment, so registerListener must come
		// first. The report methods read the engine's own field instead.
		NavTask task = new NavTask(this, listener);
		threadPool.addJob(task);
	}

	protected final void reportNavigation(GpsData location, int retryCount,
			int status, String name, String label, int heading, int zoom,
			int trigger, long timestamp, String note, RouteProgress navInfo,
			int accuracy) {
		// Each argument goes to the setter in the same position; NavEventData shows which getter
		// reads it back. The copied fix takes only time, latitude and longitude from location,
		// with retryCount as its heading, and the event records whether the state machine is
		// paused.
		NavInfo state = navEventFactory.createStatus();
		GpsData pos = gpsSource.createDefaultFix();
		pos.setTimestamp(location.getTimestamp());
		pos.setLatitude(location.getLatitude());
		pos.setLongitude(location.getLongitude());
		pos.setHeading(retryCount);

		state.setPosition(pos);
		state.setSpeed(status);
		state.setMessage(name);
		state.setLabel(label);
		state.setRetries(heading);
		state.setHeading(zoom);
		state.setState(trigger);
		state.setTimestamp(timestamp);
		state.setName(note);
		state.setProgress(navInfo);
		state.setDistance(accuracy);
		state.setActive(navStateMachine.paused);
		state.setAccuracy(location.getQuality());

		// Exceptions are swallowed so the polling loop keeps going. A failing addListener also
		// skips the listener.
		try {
			routeGuide.addListener(state);
			listener.onEvent(state);
		} catch (Exception ex) {

		}

		// once more than 30 s have passed since polling started, release the
		// segments held by the path tree routes (only once per poll)
		if ((System.currentTimeMillis() - lastLocationTime > 30000L)
				&& (routeGuide != null)
				&& (routeGuide.getPathTreeManager() != null)) {
			// Each route's segment vector is set to null; the route objects stay in the manager.
			Vector routes = routeGuide.getPathTreeManager().getRoutes();
			if (routes != null) {
				for (int i = 0; i < routes.size(); i++) {
					RouteData route = (RouteData) routes.elementAt(i);
					route.setSegments((Vector) null);
				}
			}
			// Long.MAX_VALUE makes the elapsed time negative, so nothing is released again until
			// runNavigation records a new poll time.
			lastLocationTime = Long.MAX_VALUE;
		}
	}

	/**
	 * Unlike reportNavigation, exceptions from addListener or the listener reach the caller. A
	 * listener must already be registered.
	 */
	protected final void reportActive(GpsData location, RouteProgress navInfo) {
		ArrivalEvent status = navEventFactory.createSession(location,
				navInfo);
		routeGuide.addListener(status);
		listener.onEvent(status);
	}

	protected final void reportAdjusted(GpsData position, RouteProgress route,
			String code, String exceptionMessage, int stage, int messageType,
			RouteProgress oldRoute, int counter, long codeTime,
			int everywhereCount, boolean isWrongRoute) {
		// The heading is fixed at -1. route goes into the session itself, and oldRoute becomes its
		// progress field. Listener exceptions reach the caller, and a listener must be registered.
		ArrivalEvent event = navEventFactory.createSession(position, route);
		event.setMessage(code);
		event.setLabel(exceptionMessage);
		event.setRetries(stage);
		event.setHeading(-1);
		event.setState(messageType);
		event.setProgress(oldRoute);
		event.setDistance(counter);
		event.setTimestamp(codeTime);
		event.setSpeed(everywhereCount);

		listener.onEvent(event);
	}

	@Override
	public final void registerListener(ModuleCallback listener) {
		this.listener = listener;
	}

	protected final void reportRouteState(RouteResult routes, int index,
			int start, int length, int routeIndex, byte previousPoi,
			boolean navigationCompleted) {

		// createUpdate receives length as its count and routeIndex as its length, with its flag
		// fixed to false. Listener failures are dropped so the caller carries on.
		NavPromptEvent update = navEventFactory.createUpdate(routes, index,
				start, previousPoi, length, routeIndex, false);
		try {
			listener.onEvent(update);
		} catch (Exception e) {

		}

	}

	/**
	 * Only GPS modes (the source types of the GPS services) 10, 3, 2 and 0 (the Android reader,
	 * whose fixes carry speed and bearing) qualify. The fix also needs altitude above ten times longitude or
	 * above 100. For example, longitude 5 needs altitude above 50, and altitude 101 always passes.
	 */
	protected final boolean isGoodFix(GpsData gps) {
		int gpsAccuracy = gps.getAltitude();

		byte gpsMode = gpsStatus.getFlags();
		boolean mayProvideGroundTrack = (gpsMode == 10) || (gpsMode == 3)
				|| (gpsMode == 2) || (gpsMode == 0);

		return (mayProvideGroundTrack)
				&& ((gpsAccuracy > (gps.getThreshold() * 10)) || (gpsAccuracy > 100));
	}

	/**
	 * The argument fixes are used only to snap onto the nearest path tree link; the routes
	 * themselves are calculated from gpsHistory. Returns true only after new routes are installed
	 * and a RouteSwitchEvent with the first route's id has been sent.
	 */
	protected final boolean tryLocalRoute(GpsData[] gps) {
		RouteInfo target = null;
		// Local generation needs a path tree manager that is enabled and holds at least one route.
		boolean hasLocalGraph = (routeGuide != null)
				&& (routeGuide.getPathTreeManager() != null);
		if (hasLocalGraph) {
			PathTreeManager tree = routeGuide.getPathTreeManager();
			hasLocalGraph = tree.isEnabled();
			if (hasLocalGraph) {
				Vector routes = tree.getRoutes();
				hasLocalGraph = (routes != null) && (routes.size() != 0);
			}
		}

		if (hasLocalGraph) {
			// The snapper is built on first use and reused for later attempts.
			if (sptSnapper == null) {
				sptSnapper = new ShapeRouteMatcher(this,
						navContext.getSpeedTable(), gpsSource, navEventFactory,
						navContext, dataStore, traceRecorder);
			}

			long start = System.currentTimeMillis();
			PathTreeManager tree = routeGuide.getPathTreeManager();
			target = sptSnapper.findNearestRouteLink(gps, tree);
			String msg = "time used to snap to SPT tree edge :: "
					+ (System.currentTimeMillis() - start);
		}

		if (target != null && running) {
			PathTreeManager tree = routeGuide.getPathTreeManager();
			RouteResult[] routes = tree.calculateRoutes(gpsHistory, target);

			if ((routes != null) && (routes.length > 0)) {
				// running is checked again after calculateRoutes, so routes that finish after
				// start() has cleared the flag are discarded.
				if (running) {
					this.routes = routes;
					// The selected index comes from the tree, not from a search by id.
					this.routeIndex = tree.getSelectedIndex();
					sendLocationRequest(routes[0].getCount());
					return true;
				}
			}
		}

		return false;
	}

	protected final TileData[] loadMapTiles(int latitude, int longitude) {
		// If the query with 2 returns no tiles, it is repeated with 1, and that second result is
		// returned even when it is empty.
		TileData[] tiles = mapProvider.queryTiles(latitude, longitude, 2, 400);

		if (tiles.length <= 0) {
			tiles = mapProvider.queryTiles(latitude, longitude, 1, 400);
		}

		return tiles;
	}

	public final void selectRoute(int index) {
		// The index is checked against the current routes before it is forwarded to cancelRoute.
		// An index out of range, or missing routes or guide, does nothing.
		if ((routes != null) && (index >= 0) && (index < routes.length)
				&& (routeGuide != null))
			routeGuide.cancelRoute(index);
	}

	@Override
	public final boolean isRunning() {
		return running;
	}

	@Override
	public final RouteProgress getTracker() {
		return navStateMachine.getRouteProgress();
	}

	protected final void sendRouteIndex(int index) {
		GpsStatusEvent event = navEventFactory.createCountEvent(index);
		listener.onEvent(event);
	}

	protected final void sendLocationRequest(int status) {
		RouteSwitchEvent event = navEventFactory.createEvent(status);
		listener.onEvent(event);
	}

	@Override
	public final int[] getWaypoints() {
		return navStateMachine.getWaypoints();
	}

	@Override
	public final int getStatus() {
		// A negative status from the state machine falls back to the id of the first route
		// captured when runNavigation began.
		int index = navStateMachine.getStatus();
		if (index < 0) {
			index = routeSnapshot[0].getCount();
		}
		return index;
	}

	@Override
	public final GpsData[] getPositions() {
		// A count of 5 returns the shared history array itself. A smaller count, for example 3,
		// returns a new array holding slots 0 to 2.
		int count = gpsStatus.countSatellites(5, gpsHistory);
		GpsData[] positions;
		if (count == 5) {
			positions = gpsHistory;
		} else {
			positions = new GpsData[count];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = gpsHistory[i];
			}
		}
		return positions;
	}

	@Override
	public final boolean isPaused() {
		return navStateMachine.paused;
	}

	@Override
	public final int getErrorCode() {
		return navStatusFlag;
	}

	@Override
	public final void stop() {
		// Halts the session through start(). Then it resets the state machine to the route with id
		// 0, or to index -1 when there is none, with every other value zero.
		start();
		navStateMachine.initialize(indexOfRouteId(routes, 0), 0, 0, 0, 0, 0L,
				0, 0);
	}

	protected final int runNavigation() {
		// Returns the last status polled from the state machine, or 1 if the loop ends before any
		// poll.
		byte navStatus = 1;
		sptRouteCount = 0;

		routeSnapshot = routes;
		while (running) {
			// count each navigation start in the statistics
			StatContainer stats = StatHolder.instance;
			// Bumps counter 11015 of stat 731 on each pass of the outer loop, including passes
			// restarted after a local route. A stored 4 becomes 5, and a missing value reads as
			// -1, so 0 is written.
			if ((stats != null) && (stats.hasStat(731))) {
				Stat statNav = stats.getStat(731);
				if (statNav != null) {
					int times = statNav.getInt(11015L, -1);
					statNav.setValue(11015L, "" + (times + 1));
				}
			}

			// The outer loop restarts here whenever a local route or the off-route loop takes
			// over, so both helpers are rearmed with the current route set.
			adiMode.setRoute(routes, routeIndex, routeMode == 7);
			navStateMachine.startNavigation(routes, routeIndex,
					routeMode == 7, routeTag);

			if (!running) {
				break;
			}

			mapProvider.setActive(true);

			boolean simulateRoute = false;
			boolean continueMonitor = true;
			// Each pass makes one state machine poll. The loop repeats only when no fix is
			// available or the monitor returns 0; every other path leaves by break.
			do {
				if (!running) {
					simulateRoute = false;
					continueMonitor = false;
					break;
				}

				lastLocationTime = System.currentTimeMillis();
				navStatus = navStateMachine.pollStatus();

				String msg = "after start navigation :: navSatus = "
						+ navStatus;
				if (!running) {
					simulateRoute = false;
					continueMonitor = false;
					break;
				}

				// Any status other than 1 ends monitoring. The outer loop then skips local routing
				// and goes on to the off-route step.
				if (navStatus != 1) {
					simulateRoute = false;
					continueMonitor = false;
					break;
				}

				GpsData[] location = new GpsData[] { gpsSource
						.createDefaultFix() };
				// Without a fix, the pass restarts at the top of the do loop with a fresh poll.
				boolean hasFix = gpsStatus.countSatellites(1, location) == 1;
				String msg1 = "deviation detected :: hasData = " + hasFix;
				if (!hasFix)
					continue;
				msg1 = "deviate location :: " + location[0].getLatitude() + ","
						+ location[0].getLongitude();
				msg1 = "deviate location :: speed = " + location[0].getAltitude()
						+ ", heading = " + location[0].getHeading();

				resetSptCounter();
				long snapStartTime = System.currentTimeMillis();
				// In adi mode, local generation is tried on every pass; otherwise only while fewer
				// than maxSptAttempts local routes have been made since the last reset.
				if (((isInAdiMode()) || (sptRouteCount < maxSptAttempts))
						&& (tryLocalRoute(location))) {
					msg1 = "[1] generate route locally using SPT :: used time = "
							+ (System.currentTimeMillis() - snapStartTime);

					sptRouteCount += 1;

					// A local route leaves the inner loop with simulateRoute set. That reports 7
					// through onBatchResult and restarts the outer loop on the new routes.
					simulateRoute = true;
					continueMonitor = false;
					break;
				}

				// Outside adi mode the monitor takes over: a result of 0 resumes state machine
				// polling, and any other result ends the inner loop. In adi mode the inner loop
				// ends at once.
				if (!isInAdiMode()) {
					adiMode.setRoute(routes, routeIndex, routeMode == 7);
					byte adiStats = adiMode.runNavigation();
					String msg2 = "exit from adi mode :: adiStatus = "
							+ adiStats;
					if (adiStats == 0)
						continue;
				}
				simulateRoute = false;
				continueMonitor = false;
				break;
			}

			while (continueMonitor);

			if (!running)
				break;
			if (simulateRoute) {
				if (listener != null) {
					listener.onBatchResult(
							pendingStatus, 7, null);
				}
				continue;
			}

			resetSptCounter();
			long loopBackTime = System.currentTimeMillis();
			// A second local attempt uses all history fixes and is made only when the last poll
			// returned 1. Success restarts the outer loop without the batch report.
			if ((navStatus == 1)
					&& ((isInAdiMode()) || (sptRouteCount < maxSptAttempts))
					&& (tryLocalRoute(getPositions()))) {
				String msg1 = "[2] generate route locally using SPT :: used time = "
						+ (System.currentTimeMillis() - loopBackTime);
				sptRouteCount += 1;
				continue;
			}

			if (isInAdiMode()) {
				// The off-route loop is created once and reused. A result of 0 restarts the outer
				// loop, and any other result ends navigation.
				if (offRouteHandler == null) {
					offRouteHandler = new NavigationLoop(this, gpsStatus,
							gpsSource, navEventFactory, dataStore,
							navContext, bufferSize, 12);
				}
				int offRouteStatus = offRouteHandler.runLoop();
				String msg2 = "exit off route handle :: offRouteStatus = "
						+ offRouteStatus;
				if (offRouteStatus == 0)
					continue;
			}
			// Outside adi mode, reaching this point ends navigation.
			break;
		}
		String msg = "navigation stopped :: navStatus = " + navStatus;
		return navStatus;
	}

	/**
	 * Alerts wait while the session is stopping or the state machine has lost the fix.
	 */
	protected final boolean isBusy() {
		return !running || navStateMachine.paused;
	}

	/**
	 * Adi mode means handset level 1, so it is never active without handset state.
	 */
	protected final boolean isInAdiMode() {
		if (handsetState != null) {
			return handsetState.getLevel() == 1;
		}
		return false;
	}
}

/*
 * Hands out one shared factory and one shared NavEngine, and builds the event and progress objects
 * that the engine sends. getInstance uses double-checked locking on a volatile field so the
 * factory is created once. createController builds the engine on its first call and returns that
 * same engine afterwards, whatever context later calls pass. reset clears both so the next calls
 * create fresh ones, while the tuner cached by createTracker survives it.
 */
package com.fenvovel.nav;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.nav.ArrivalEvent;
import com.fenvovel.framework.nav.NavigationContext;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.GpsStatusEvent;
import com.fenvovel.framework.nav.RouteSwitchEvent;
import com.fenvovel.framework.nav.NavigationFactory;
import com.fenvovel.framework.nav.NavInfo;
import com.fenvovel.framework.nav.NavigationTuner;
import com.fenvovel.framework.nav.NavPromptEvent;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.thread.ThreadManager;

public final class NavFactory implements NavigationFactory {
	private static volatile NavigationFactory instance;

	private static NavigationTuner navContext;

	private static NavigationController engine;
	private static Object lock = new Object();

	protected NavFactory() {
	}

	/**
	 * Context accessors feed the NavEngine constructor by position. The engine's event factory is
	 * therefore whatever getNavigator returns, not necessarily this factory.
	 */
	private synchronized NavigationController getOrCreateEngine(
			HandlePool poiSource, ThreadManager threadPool,
			NavigationContext navContext, int maxRetryCount, int minDistToFirstDiscreetUpdate) {
		if (engine == null)
			engine = new NavEngine(navContext.getGpsProvider(),
					navContext.getLocation(), navContext.getGpsStatus(),
					navContext.getTrace(), navContext.getNavigator(),
					navContext.getDataStore(), navContext.getTuner(),
					navContext.getMapRenderer(), navContext.getMapModel(),
					navContext.getRouting(), poiSource, threadPool,
					navContext.getHandsetState(), maxRetryCount, minDistToFirstDiscreetUpdate);
		return engine;
	}

	public static NavigationFactory getInstance() {
		NavigationFactory result = instance;
		if (result == null) {
			synchronized (lock) {
				result = instance;
				if (result == null) {
					result = new NavFactory();
					instance = result;
				}
			}
		}
		return result;
	}

	@Override
	public final ArrivalEvent createSession(GpsData position,
			RouteProgress progress) {
		return new NavSnapshot(position, progress);
	}

	@Override
	public final NavPromptEvent createUpdate(RouteResult route, int index,
			int offset, byte context, int count, int length, boolean dirty) {
		return new TurnEvent(route, index, offset, context, count, length,
				dirty);
	}

	@Override
	public final synchronized NavigationController createController(
			HandlePool poiSource, ThreadManager threadPool,
			NavigationContext navContext) {
		// Passes 16 as maxRetryCount and 2500 as minDistToFirstDiscreetUpdate; these only take
		// effect on the call that creates the engine.
		return getOrCreateEngine(poiSource, threadPool, navContext, 16, 2500);
	}

	@Override
	public final NavInfo createStatus() {
		return new NavEventData();
	}

	@Override
	public final RouteProgress createProgress(GpsProvider gpsSource) {
		return new com.fenvovel.nav.RouteProgress(gpsSource);
	}

	@Override
	public final NavigationTuner createTracker(NavigationContext navContext) {
		// The tuner is built once from the first context and, unlike the engine, is not cleared by
		// reset.
		if (NavFactory.navContext == null) {
			NavFactory.navContext = new NavigationTuner(
					navContext.getDataStore(), navContext.getTrace(),
					navContext.getModules());
		}
		return NavFactory.navContext;
	}

	@Override
	public final RouteSwitchEvent createEvent(int event) {
		return new RouteIdEvent(event);
	}

	@Override
	public final GpsStatusEvent createCountEvent(int index) {
		return new NavCodeEvent(index);
	}

	@Override
	public final void reset() {
		NavFactory.instance = null;
		NavFactory.engine = null;
	}
}

package com.fenvovel.framework.route;

import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.stops.Stop;

import java.util.Vector;

/**
 * Issues route requests and exposes their results. Requests report back through the ModuleNotifier
 * passed in.
 */
public interface RouteController {
	public Vector getRouteSegments(int routeId,int startIndex,int endIndex,int maxSegments);	
	public void cancelRoute(int tag);

	public void updateRoute(int routeId, int offset, int length);

	public void requestRouteForIndex(int routeId, int index, int length,
			ModuleNotifier notifier);
	
	public void requestRouteOption(int routeId,boolean byTime,ModuleNotifier notifier);

	public void requestRouteToStop(int routeId, int scheme, int currentIndex, int length,
			Stop stop, int type,ModuleNotifier notifier);

	public void requestRouteWithNames(int i, int scheme, int currentIndex, int length,
			String[] names, long arrivalTime, ModuleNotifier notifier);

	public void requestNamedRoute(int routeId, int offset, int length,
			int limit, String[] names, Stop endPoint, int epType,
			ModuleNotifier notifier);

	public void requestRerouteShort(RouteProgress progress, int  index, int length,
			String[] tmcs, ModuleNotifier notifier);	
	
	public void requestRerouteFull(RouteProgress progress, int  index, int length,int scheme,
			int mask, String[] tmcs, ModuleNotifier notifier); 
	
	public void requestReroute(RouteProgress progress, int  index, int length,int scheme,
			int mask, String[] tmcs, ModuleNotifier notifier); 

	public void requestRouteForTimestamp(long timestamp,ModuleNotifier notifier);

	public void addListener(Event e);

	public int requestRouteWithWaypoints(Stop dest, int requestId,
			int[] wpLinks, int m1, int m2, int scheme, int r2,
			NavigationController navController, ModuleNotifier notifier);

	public int requestRouteFromGps(Stop dest, int scheme, GpsData[] gdTrace,
			int tuningFlags, ModuleNotifier notifier);

	public int requestRoute(Stop dest, int mode, int i1, boolean applyTuning,
			GpsData[] tgPoints, int routeId, ModuleNotifier notifier);	
	
	public void requestRouteAtTime(int routeId, int scheme, int blend,
			int mask, long timestamp, ModuleNotifier notifier);

	public void requestRouteSimple(Stop dest, int mode, int i1,
			boolean tuned, ModuleNotifier notifier);

	public void requestRouteBetween(Stop origin, Stop dest,
			int mode, int i1, ModuleNotifier notifier);
	
	public void setCurrentRoute(int index);
	
	public void requestRouteByIds(int i, Vector routeIds, ModuleNotifier n);

	public void requestRouteById(int i, ModuleNotifier m);

	public boolean checkRoute(ModuleNotifier n, int blend);

	public boolean checkRouteOption(ModuleNotifier n, boolean byTime, int mask);

	public GpsData[] getGpsTrace();	
	
	public Stop getOrigin();	
	
	public RouteResult getActiveRoute();

	/**
	 * Gives access to the current and candidate routes, and to the selected index kept by
	 * PathTreeManager.
	 */
	public PathTreeManager getPathTreeManager(); 
	
	public RouteResult getSelectedRoute();
	
	/**
	 * Callers should expect these route queries to return null before any route has been
	 * calculated.
	 */
	public RouteResult[] getRouteArray();

	public void resetRoute();

	public int getRouteState();
	
	public Vector getRouteList(int routeId);

	public void pause();

	public void resume();
	public RouteResult[] getAlternativeRoutes();
	
	public int[] getRouteLengths();
	public int[] getRouteTimes();
	public int[] getRouteDelays();
	
	public void stopNavigation();

	/** Size of the route's edge cache (the store that checkRoute looks up); the map sizes its decoded-tile store with it. */
	public int getCacheCapacity();

	/** The stop the current route goes to, null while none was asked for. */
	public Stop getDestStop();
	

	// The names other callers use for the members above.
	public default RouteResult getRoute() { return getActiveRoute(); }

	public default PathTreeManager getRouteManager() { return getPathTreeManager(); }

	/** Cancels the route requests still pending. */
	public default void cancelPendingRequest() { stopNavigation(); }

	/**
	 * AndroidAppController passes true when the app goes to the back (FenvoVel.onStop -> onActivate):
	 * the routes are saved and the cache freed (pause); false when it comes back (onRestart ->
	 * onShutdown): a route refresh is asked if one is due (resume).
	 */
	public default void setEnabled(boolean background) {
		if (background) {
			pause();
		} else {
			resume();
		}
	}

	/** Switches the route tree's tracking, which nothing else sets (setRoutes and calculateRoutes are ignored while off). */
	public default void setActive(boolean active) {
		getPathTreeManager().enabled = active;
	}

	public default void applyRoute(int routeId, boolean byTime, ModuleNotifier notifier) {
		requestRouteOption(routeId, byTime, notifier);
	}

	public default void requestAvoidIncident(RouteProgress progress, int index, int length,
			String[] tmcs, ModuleNotifier notifier) {
		requestRerouteShort(progress, index, length, tmcs, notifier);
	}

	public default int requestDeviationReroute(Stop dest, int requestId, int[] wpLinks, int m1, int m2,
			int scheme, int r2, NavigationController navController, ModuleNotifier notifier) {
		return requestRouteWithWaypoints(dest, requestId, wpLinks, m1, m2, scheme, r2, navController, notifier);
	}

	public default int requestRouteChoice(Stop dest, int scheme, GpsData[] gdTrace, int tuningFlags,
			ModuleNotifier notifier) {
		return requestRouteFromGps(dest, scheme, gdTrace, tuningFlags, notifier);
	}
}

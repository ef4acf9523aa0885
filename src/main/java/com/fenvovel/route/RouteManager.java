/*
 * Implements the route controller by passing most route, reroute and named-route requests to one
 * RouteRequestProxy made by the route context, and by relaying that proxy's server callbacks
 * (response, progress, status, error) to the ModuleNotifier carried by each request. Start stop,
 * end stop, destination index and side, the requesting flag and the GPS trace are kept in fields
 * between calls, so requestRouteBetween or requestRouteSimple must run before applyGps or
 * getDestStop read them. checkRoute and checkRouteOption drive loading along the active route by
 * scanning its edges, and each has its own 25-second throttle. Tasks from createListener are
 * tracked under taskLock until stopNavigation cancels them.
 */
package com.fenvovel.route;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.PathTreeManager;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteContext;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.ThreadManager;
import java.util.Vector;

public class RouteManager
    implements RouteController, ServerListener
{
    // Upper bound for the summed edge lengths fetched in one segment request.
    private static long MAX_DISTANCE = 361423L;
    /**
     * RouteRequestListener tasks made by createListener; both adding and the cancel loop in
     * stopNavigation hold taskLock.
     */
    protected Vector tasks;
    protected Stop startStop;
    protected Stop endStop;
    protected RouteContext routeEngine;
    protected Object taskLock;
    protected int destIndex;
    protected int destSide;
    protected boolean requesting;
    /**
     * Time in milliseconds of checkRoute's last requestRefresh; it starts at -1, so the first
     * check is never throttled.
     */
    protected long lastCheckTime;
    /**
     * Time of checkRouteOption's last hasRoute request; it starts at -1 for the same reason.
     */
    protected long lastRefreshTime;
    private ObjectStore dataStore;
    private Stop pendingStop;
    private int pendingType;
    private Vector pendingParams;
    /**
     * Five default fixes from the GPS provider. Each reroute method passes this buffer to the
     * location's countSatellites and sends the int it returns to the proxy with the buffer.
     */
    protected GpsData[] gpsBuffer;
    /**
     * Fixes last given to applyGps and returned by getGpsTrace; requestRouteBetween resets it to
     * null.
     */
    protected GpsData[] currentGps;
    protected RouteRequestProxy proxy;
    private Account account;
    
    /**
     * routeEngine is assigned first because the GPS buffer and the proxy are both built from it.
     * The proxy gets this object as its ServerListener, so its answers come back through the
     * callbacks below.
     */
    public RouteManager(final RouteContext routeEngine, final ConnectionInfo comm, final ObjectStore dataStore, final ThreadManager threadManager) {
        this.tasks = new Vector();
        this.taskLock = new Object();
        this.lastCheckTime = -1L;
        this.lastRefreshTime = -1L;
        this.account = null;
        this.routeEngine = routeEngine;
        this.dataStore = dataStore;
        this.account = null;
        (this.gpsBuffer = new GpsData[5])[0] = this.routeEngine.getGpsProvider().createDefaultFix();
        this.gpsBuffer[1] = this.routeEngine.getGpsProvider().createDefaultFix();
        this.gpsBuffer[2] = this.routeEngine.getGpsProvider().createDefaultFix();
        this.gpsBuffer[3] = this.routeEngine.getGpsProvider().createDefaultFix();
        this.gpsBuffer[4] = this.routeEngine.getGpsProvider().createDefaultFix();
        this.proxy = this.routeEngine.createRequest(comm, this);
    }
    
    @Override
    public final void requestRerouteFull(final RouteProgress starting, final int dest, final int type, final int param1, final int param2, final String[] ids, final ModuleNotifier listerner) {
        final int route = this.routeEngine.getLocation().countSatellites(3, this.gpsBuffer);
        this.proxy.reportRoute(starting, dest, type, param1, param2, null, this.gpsBuffer, route, listerner);
    }
    
    @Override
    public final void requestReroute(final RouteProgress route, final int type, final int param1, final int param2, final int param3, final String[] ids, final ModuleNotifier listener) {
        final int length = this.routeEngine.getLocation().countSatellites(3, this.gpsBuffer);
        this.proxy.requestRouteRefresh(route, type, param1, param2, param3, ids, this.gpsBuffer, length, listener);
    }
    
    @Override
    public void requestRerouteShort(final RouteProgress route, final int param1, final int param2, final String[] ids, final ModuleNotifier listener) {
        this.proxy.requestRouteShort(route, 0, 0, null, this.gpsBuffer, this.routeEngine.getLocation().countSatellites(3, this.gpsBuffer), listener);
    }
    
    @Override
    public final RouteResult getSelectedRoute() {
        return this.proxy.getBestRoute();
    }
    
    @Override
    public final Stop getOrigin() {
        return this.startStop;
    }
    
    @Override
    public boolean isActive() {
        return true;
    }
    
    @Override
    public Vector getRouteSegments(final int param1, final int param2, final int param3, final int param4) {
        return null;
    }
    
    @Override
    public int requestRoute(final Stop stop, final int param1, final int param2, final boolean flag, final GpsData[] fixes, final int count, final ModuleNotifier listener) {
        return -1;
    }
    
    @Override
    public int requestRouteWithWaypoints(final Stop stop, final int param1, final int[] values, final int param2, final int param3, final int param4, final int param5, final NavigationController settings, final ModuleNotifier listener) {
        return -1;
    }
    
    @Override
    public int requestRouteFromGps(final Stop stop, final int param1, final GpsData[] fixes, final int count, final ModuleNotifier listener) {
        return -1;
    }
    
    @Override
    public void cancelRoute(final int index) {
        this.proxy.selectRoute(index);
    }
    
    @Override
    public void updateRoute(final int param1, final int param2, final int param3) {
    }
    
    @Override
    public final void requestRouteAtTime(final int param1, final int param2, final int param3, final int param4, final long time, final ModuleNotifier listener) {
        this.proxy.requestSavedRoute(param1, param2, param3, param4, time, listener);
    }
    
    @Override
    public final void requestRouteToStop(final int param1, final int param2, final int param3, final int param4, final Stop stop, final int param5, final ModuleNotifier listener) {
        this.proxy.requestRouteUpdate(param1, param2, param3, param4, stop, param5, listener);
    }
    
    @Override
    public void setCurrentRoute(final int routeId) {
        // Finds the position of the route whose getCount equals the id; the first match wins.
        final RouteResult[] routes = this.proxy.getRoutes();
        int index = -1;
        for (int i = 0; routes != null && i < routes.length; ++i) {
            if (routes[i].getCount() == routeId) {
                index = i;
                break;
            }
        }
        // With no routes or no matching id, -1 is passed to cancelRoute.
        this.cancelRoute(index);
    }
    
    @Override
    public final void requestRouteWithNames(final int param1, final int param2, final int param3, final int param4, final String[] names, final long time, final ModuleNotifier listener) {
        this.proxy.requestNamedRoute(param1, param2, param3, param4, names, time, listener);
    }
    
    @Override
    public final void requestNamedRoute(final int param1, final int param2, final int param3, final int param4, final String[] names, final Stop stop, final int param5, final ModuleNotifier listener) {
        this.proxy.requestNamedRouteUpdate(param1, param2, param3, param4, names, stop, param5, listener);
    }
    
    @Override
    public void requestRouteForIndex(final int param1, final int param2, final int param3, final ModuleNotifier listener) {
    }
    
    @Override
    public void requestRouteById(final int id, final ModuleNotifier listener) {
        this.proxy.requestRouteById(id, listener);
    }
    
    @Override
    public final void requestRouteByIds(final int pendingType, final Vector pendingParams, final ModuleNotifier listener) {
        this.pendingType = pendingType;
        this.pendingParams = pendingParams;
        // The type and params are stored in fields rather than passed to the task, which is then
        // made with type 32 and requested.
        this.createListener(listener, 32).request();
    }
    
    @Override
    public void requestRouteOption(final int param1, final boolean flag, final ModuleNotifier listener) {
        this.proxy.requestRouteByFlag(0, true, listener);
    }
    
    @Override
    public final void requestRouteForTimestamp(final long time, final ModuleNotifier listener) {
        this.proxy.requestRouteAt(time, listener);
    }
    
    @Override
    public void addListener(final Event event) {
    }

    /** The moving map's listener: the answers of the route refreshes (updateRoute) go to it. */
    protected ModuleNotifier listener;

    public void addListener(final ModuleNotifier listener) {
        this.listener = listener;
    }
    
    // Returns the first edge at or after index that is not loaded yet.
    protected static int skipLoaded(final RouteResult route, int index) {
        // A negative start is clamped to 0; for example, checkRouteOption passes index - 1, which
        // is -1 when index is 0.
        if (index < 0) {
            index = 0;
        }
        final RouteInfo2[] edges = route.getSegments();
        // When every edge from index on is loaded, edges.length is returned, and checkRouteOption
        // then reports nothing to fetch.
        while (index < edges.length && edges[index].isLoaded()) {
            ++index;
        }
        return index;
    }
    
    // Stops at the next loaded edge or once the summed length exceeds MAX_DISTANCE.
    protected static int findSegmentEnd(final RouteResult route, final int start) {
        int end = start;
        int total = 0;
        final RouteInfo2[] edges = route.getSegments();
        while (end < edges.length) {
            total += edges[end].getTotalLength();
            // An edge that is loaded doesn't stop the scan when it is the start edge itself.
            // Example: lengths 200000, 150000, 20000 from start give totals 200000, 350000,
            // 370000; the third exceeds 361423, so end is start + 2 and that edge is left out. If
            // the first edge alone exceeds the limit, end equals start.
            if ((edges[end].isLoaded() && end > start) || total > RouteManager.MAX_DISTANCE) {
                break;
            }
            ++end;
        }
        return end;
    }
    
    @Override
    public final void requestRouteBetween(final Stop start, final Stop endStop, final int destIndex, final int destSide, final ModuleNotifier listener) {
        // The destination is kept so that a later applyGps can repeat the request from endStop
        // with the same index and side.
        this.destIndex = destIndex;
        this.destSide = destSide;
        this.endStop = endStop;
        this.currentGps = null;
        this.proxy.requestRouteToStop(this.startStop = start, endStop, destIndex, destSide, listener);
    }
    
    /**
     * Reads endStop, destIndex, destSide and requesting as the last requestRouteBetween or
     * requestRouteSimple left them; the given fixes are kept for getGpsTrace.
     */
    void applyGps(final GpsData[] currentGps, final int count, final ModuleNotifier listener) {
        this.currentGps = currentGps;
        this.proxy.requestRouteFromStop(this.endStop, this.destIndex, this.destSide, this.requesting, currentGps, count, listener);
    }
    
    private RouteRequestListener createListener(final ModuleNotifier listener, final int type) {
        final RouteRequestListener task = new RouteRequestListener(this.routeEngine, this, listener, type, 0);
        // Adding under taskLock means stopNavigation's loop over the list never sees it grow
        // partway through.
        synchronized (this.taskLock) {
            this.tasks.addElement(task);
        }
        return task;
    }
    
    @Override
    public boolean checkRoute(final ModuleNotifier listener, final int index) {
        final RouteResult activeRoute = this.getActiveRoute();
        if (activeRoute == null) {
            return false;
        }
        // The fetch window is the route's total cost capped at the last edge index; for example, a
        // cost of 50 on a 30-edge route gives 29.
        int fetchLimit = activeRoute.getTotalCost();
        if (fetchLimit > activeRoute.getSegments().length - 1) {
            fetchLimit = activeRoute.getSegments().length - 1;
        }
        int limit = fetchLimit;
        // Near the window's end the window moves ahead. With 40 edges, fetchLimit 10 and index 8,
        // since 8 >= 8 the limit becomes 28, which is also stored as the route's depth.
        if (index >= limit - 2) {
            limit = index + 20;
            if (limit > activeRoute.getSegments().length - 1) {
                limit = activeRoute.getSegments().length - 1;
            }
            activeRoute.setDepth(limit);
        }
        int missing = -1;
        // Only link 0 of each edge in the window is looked up in the store, and the first edge
        // without it triggers a refresh.
        for (int i = index; i < limit; ++i) {
            if (!this.dataStore.containsKey(new Integer(activeRoute.getSegments()[i].getLinkId(0)))) {
                missing = i;
                break;
            }
        }
        // The result is true whenever an active route exists: all data present, a refresh sent, or
        // a refresh throttled.
        if (missing == -1) {
            return true;
        }
        // Throttle data requests to one every 25 seconds.
        final long systemTime = System.currentTimeMillis();
        if (systemTime - this.lastCheckTime < 25000L) {
            return true;
        }
        this.lastCheckTime = systemTime;
        this.proxy.requestRefresh();
        return true;
    }
    
    @Override
    public void pause() {
    }
    
    @Override
    public void resume() {
    }
    
    @Override
    public boolean checkRouteOption(final ModuleNotifier listener, final boolean force, final int index) {
        final RouteResult activeRoute = this.getActiveRoute();
        if (activeRoute == null) {
            return false;
        }
        final int routeId = activeRoute.getCount();
        // The search begins one edge before index, so the previous edge is requested again if it
        // is still unloaded.
        final int skipLoaded = skipLoaded(activeRoute, index - 1);
        // All remaining edges are loaded, so there is nothing to request.
        if (skipLoaded >= activeRoute.getSegments().length) {
            return false;
        }
        final long systemTime = System.currentTimeMillis();
        // force bypasses the throttle; a throttled call still returns true.
        if (systemTime - this.lastRefreshTime < 25000L && !force) {
            return true;
        }
        this.lastRefreshTime = systemTime;
        // The request runs from the first unloaded edge to the end found by findSegmentEnd, which
        // starts its scan at that same edge.
        final int end = findSegmentEnd(activeRoute, skipLoaded);
        this.proxy.hasRoute(routeId, skipLoaded, end, listener);
        return true;
    }
    
    @Override
    public final int getRouteState() {
        return this.destIndex;
    }
    
    @Override
    public RouteResult getActiveRoute() {
        return this.proxy.getRoute();
    }
    
    @Override
    public final int getCacheCapacity() {
        return this.dataStore.capacity();
    }

    @Override
    public void resetRoute() {
        // Empties the link cache and drops the stops, so getOrigin and getDestStop return null
        // until a new route request sets them, then cancels the proxy.
        this.dataStore.clear();
        this.startStop = null;
        this.endStop = null;
        this.pendingStop = null;
        this.proxy.cancel();
    }
    
    @Override
    public final void requestRouteSimple(final Stop endStop, final int destIndex, final int destSide, final boolean requesting, final ModuleNotifier listener) {
        // startStop is cleared, so getOrigin returns null, and requesting takes the value of
        // the argument.
        this.startStop = null;
        this.endStop = endStop;
        this.destIndex = destIndex;
        this.destSide = destSide;
        this.requesting = requesting;
        this.createListener(listener, 33).request();
    }
    
    @Override
    public final GpsData[] getGpsTrace() {
        return this.currentGps;
    }
    
    @Override
    public void onResponse(final ServerRequest request, final int code) {
        this.routeEngine.getTrace();
        // Any Throwable from the cast or from the listener is caught and ignored, and the listener
        // then gets no result.
        try {
            final RouteRequestProxy routeProxy = (RouteRequestProxy)request;
            final ModuleNotifier listener = request.getListener();
            // The listeners switch on the kind of result parseResponse stored (1 route, 4 choices,
            // 6 no edge, 17 alternatives, ...), not on the raw server status.
            final int type = routeProxy.getResultKind();
            Vector results = routeProxy.getRouteList();
            // For kind 6 the route list is replaced by a one-element Vector that holds the
            // response code.
            if (type == 6) {
                results = new Vector();
                results.addElement(new Integer(code));
            }
            if (listener != null) {
                listener.onBatchResult(0, type, results);
            }
        }
        catch (final Throwable t) {}
    }
    
    @Override
    public final void onProgress(final ServerRequest request, final int status, final int reason) {
        this.routeEngine.getTrace();
        // Reason 12 while online and statuses 3 and 4 are dropped; any other status reaches the
        // listener as kind 5, with the status as the only element.
        if ((reason == 12 && this.routeEngine.isOnline()) || status == 4 || status == 3) {
            return;
        }
        final ModuleNotifier listener = request.getListener();
        if (listener != null) {
            final Vector<Integer> v = new Vector<Integer>();
            v.addElement(new Integer(status));
            listener.onBatchResult(0, 5, v);
        }
    }
    
    @Override
    public final void onStatus(final ServerRequest request, final byte state, final byte detail) {
        final ModuleNotifier listener = request.getListener();
        if (listener != null) {
            listener.onStatusChanged(state, detail);
        }
    }
    
    @Override
    public Vector getRouteList(final int index) {
        return null;
    }
    
    @Override
    public void onError(final ServerRequest request, final int code) {
        this.routeEngine.getTrace();
        final ModuleNotifier listener = request.getListener();
        if (listener != null) {
            final Vector v = new Vector();
            // Errors are reported as kind 13, carrying the request's URL.
            v.addElement(request.getUrl());
            listener.onBatchResult(0, 13, v);
        }
    }
    
    @Override
    public final void stopNavigation() {
        // Each task is cancelled before the list is cleared, all under taskLock, so no task made
        // by createListener during the loop escapes cancellation.
        synchronized (this.taskLock) {
            for (int i = 0; i < this.tasks.size(); ++i) {
                ((RouteRequestListener)this.tasks.elementAt(i)).cancel();
            }
            this.tasks.removeAllElements();
        }
        // The route's pending communication (its proxy's requests) is cancelled only after the tasks are released;
        // the other requests on the shared queue (an exit's account sync) go on.
        this.proxy.getResultCode();
    }
    
    @Override
    public PathTreeManager getPathTreeManager() {
        return null;
    }
    
    public final Stop getDestStop() {
        return this.endStop;
    }
    
    @Override
    public RouteResult[] getRouteArray() {
        return this.proxy.getRoutes();
    }
    
    @Override
    public RouteResult[] getAlternativeRoutes() {
        return null;
    }
    
    @Override
    public int[] getRouteLengths() {
        return null;
    }
    
    @Override
    public int[] getRouteTimes() {
        return null;
    }
    
    @Override
    public int[] getRouteDelays() {
        return null;
    }
    
}

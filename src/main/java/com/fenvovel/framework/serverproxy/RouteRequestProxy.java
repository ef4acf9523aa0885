package com.fenvovel.framework.serverproxy;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.stops.Stop;

import java.util.Vector;

/**
 * Interface for classes that request and retrieve routes.
 */
public interface RouteRequestProxy extends ServerRequest {
    /**
     * Requests route by time.
     */
    public int requestRouteAt(long startTime, ModuleNotifier listener);

    /**
     * Requests route generation between default stops.
     */
    public int requestRoute(ModuleNotifier m);

    /**
     * The refresh of an incomplete route (RouteManager.checkRoute), sent without a listener as
     * RouteManager2.resume sends it.
     */
    public default int requestRefresh() {
        return requestRoute(null);
    }

    /**
     * Requests route generation between provided stops.
     */
    public int requestRouteToStop(Stop source, Stop dest, int routeType,
            int wayPoints, ModuleNotifier m);

    /**
     * Requests route generation from a specified location.
     */
    public int requestRouteFromStop(Stop source, int routeType, int wayPoints,
            boolean saveOnServer, GpsData lastPositions[],
            int lastPositionLimit, ModuleNotifier note);

    /**
     * Requests route generation from a specified location using the given
     * positions.
     */
    public int requestRouteBetween(Stop m, int routeType, int wayPoints,
            GpsData positions[], int posLimit, ModuleNotifier note);

    /**
     * Request a route generation, specifying route options.
     */
    public int requestRouteWithOptions(Stop m, int routeType,
            GpsData positions[], int posLimit, int alternates, int timeToLive,
            int roadClass, int optimize, boolean traffic, boolean reroute,
            ModuleNotifier note);

    /**
     * Requests path alternatives.
     */
    public int requestRouteAlternatives(Stop m, int routeType,
            GpsData positions[], int posLimit, boolean hiwayWeight,
            boolean minimizeGas, ModuleNotifier note);

    /**
     * Request a stop for route generation.
     */
    public void requestStop(Stop stop, ModuleNotifier note);

    /**
     * Selects a specified index to use as the current route.
     */
    public void selectRoute(int index);

    /**
     * Fetches saved route.
     */
    public void requestSavedRoute(int chunkId, int startTime, int finishTime,
            int timeToLive, long saveTime, ModuleNotifier note);

    /**
     * Request a route update from the server based on specified segments.
     */
    public void requestRouteUpdate(int chunkId, int startTime, int finishTime,
            int firstSegment, Stop m, int rerouteId, ModuleNotifier note);

    /**
     * Request route generation based on stop names.
     */
    public void requestNamedRoute(int chunkId, int startTime, int finishTime,
            int firstSegment, String names[], long itemId, ModuleNotifier note);

    /**
     * Requests route update based on stop names.
     */
    public void requestNamedRouteUpdate(int chunkId, int startTime,
            int finishTime, int firstSegment, String names[], Stop source,
            int dest, ModuleNotifier note);

    /**
     * Requests a route by ID.
     */
    public void requestRouteById(int routeId, ModuleNotifier note);

    /**
     * Requests a route by flag.
     */
    public void requestRouteByFlag(int flag, boolean selected,
            ModuleNotifier note);

    /**
     * Inserts data to create a route.
     */
    public void setRouteData(DataBuffer data, Vector lastPositions);

    /**
     * Initiates request for a refresh of route data.
     */
    public void requestRouteRefresh(RouteProgress progress, int fromNode,
            int toNode, int routeType, int pathType, String names[],
            GpsData lastPositions[], int lastPositionLimit, ModuleNotifier note);

    /**
     * Requests a route shortening computation.
     */
    public void requestRouteShort(RouteProgress progress, int fromNode,
            int toNode, String names[], GpsData lastPositions[],
            int lastPositionLimit, ModuleNotifier note);

    /**
     * Initiates request for completing a route.
     */
    public void requestRouteFinish(RouteProgress progress,
            GpsData lastPositions[], int lastPositionLimit, Stop dest,
            ModuleNotifier note);

    /**
     * Returns whether the proxy is busy.
     */
    public boolean isBusy();

    /**
     * Returns flag signifying whether a route exists between the specified
     * nodes.
     */
    public boolean hasRoute(int node1, int node2, int requestId,
            ModuleNotifier rh);

    /**
     * Returns the number of routes between the specified nodes.
     */
    public int countRoutes(int node1, int node2, int requestId,
            ModuleNotifier rh);

    /**
     * Returns the current list of routes.
     * 
     * @return Vector
     */
    public Vector getRouteList();

    /**
     * Reports a route.
     */
    public void reportRoute(RouteProgress progress, int count, int id,
            int start, int end, String names[], GpsData lastPositions[],
            int lastPositionLimit, ModuleNotifier note);

    /**
     * Returns the array of generated routes.
     * 
     * @return RouteResult[]
     */
    public RouteResult[] getRoutes();

    /**
     * Returns the route object requested.
     * 
     * @return RouteResult
     */
    public RouteResult getRoute();

    /**
     * Returns the index into the array of routes for the selected route.
     * 
     * @return int
     */
    public int getSelectedIndex();

    /**
     * Returns the best of the fetched routes.
     */
    public RouteResult getBestRoute();

    /**
     * Returns the kind of result the last response gave (NavigationProxy's resultKind: 1 route, 2 static
     * route, 4 route choices, 17 alternatives, 13 pending, ...), which RouteManager hands its listeners.
     * 
     * @return int
     */
    public int getResultKind();

    /**
     * Method cancel.
     */
    @Override
    public void cancel();

    /**
     * Returns integer result code
     * 
     * @return int
     */
    @Override
    public int getResultCode();

    /**
     * Returns the route options.
     * 
     * @return RouteResult[]
     */
    public RouteResult[] getRouteOptions();

    /**
     * Returns the route lengths.
     * 
     * @return int[]
     */
    public int[] getRouteLengths();

    /**
     * Returns the route times.
     * 
     * @return int[]
     */
    public int[] getRouteTimes();

    /**
     * Returns the route delays.
     * 
     * @return int[]
     */
    public int[] getRouteDelays();
}

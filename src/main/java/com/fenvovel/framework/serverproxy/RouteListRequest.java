package com.fenvovel.framework.serverproxy;

import java.util.Vector;

/**
 * Interface for classes that fetch route lists.
 */
public interface RouteListRequest extends ServerRequest {
    /**
     * Requests a list of routes.
     */
    public int fetchRoutes(boolean complete, int minimum);

    /**
     * Requests array of specified routes.
     */
    public int fetchByIds(long routeIds[], long timeStamps[]);

    /**
     * Returns the fetched routes.
     * 
     * @return Vector
     */
    public Vector getResults();
}

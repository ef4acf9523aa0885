package com.fenvovel.framework.route;

/**
 * A route segment seen as its edges (RouteInfo2 is the one implementation).
 */
public interface RouteSegment {

    RouteEdge getEdge(int index);

    int getEdgeCount();
}

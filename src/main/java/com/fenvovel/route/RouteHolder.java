package com.fenvovel.route;

import java.util.Vector;

import com.fenvovel.framework.data.Record;
import com.fenvovel.framework.route.Route;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteSegment;
import com.fenvovel.framework.route.SptEntry;

/**
 * Keeps one RouteState per direction, chosen by the forward flag. When a cache is attached, every
 * change goes to it before the state is updated.
 */
public final class RouteHolder {
    RouteCache cache;
    RouteState forwardState = new RouteState();
    RouteState backwardState = new RouteState();

    RouteHolder() {
    }

    final void reset() {
        if (this.forwardState != null) {
            this.forwardState.reset();
        }

        if (this.backwardState != null) {
            this.backwardState.reset();
        }

        if (this.cache != null) {
            this.cache.clear();
        }
    }

    final void setData(Record data, boolean forward) {
        if (this.cache != null) {
            this.cache.storeRouteHeader(data, forward);
        }

        RouteState state = this.getState(forward);
        // A null header still reaches the cache but leaves the state untouched. The version is
        // read only when the record has more than 4 values.
        if (data != null) {
            state.dirty = true;
            if (data.size() > 4) {
                state.version = (int) data.getValue(4);
            }
        }

    }

    final void addRoute(SptEntry segment, boolean forward) {
        if (segment != null) {
            if (this.cache != null) {
                this.cache.addSptEntry(segment, forward);
            }

            RouteState state = this.getState(forward);
            state.addSegment(segment);
        }
    }

    final void clear(boolean forward) {
        if (this.cache != null) {
            this.cache.removeRoutes(forward);
        }

        RouteState state = this.getState(forward);
        state.reset();
    }

    /**
     * Marks the direction complete. For the backward direction it also clears every edge's raw
     * shape, points and cached geometry, so those edges hold no geometry afterwards.
     */
    final void releaseRoutes(boolean forward, boolean completing) {
        com.fenvovel.route.RouteState state = this.getState(forward);
        state.complete = true;
        if (!forward) {
            Route[] routes = this.getRoutes(forward);
            if (routes != null) {
                int ridx;
                for (ridx = 0; ridx < routes.length; ++ridx) {
                    Route route = routes[ridx];
                    if (route != null && route.getSegmentCount() != 0) {
                        for (int idx = 0; idx < route.getSegmentCount(); ++idx) {
                            RouteSegment link = route.getSegment(idx);
                            if (link != null && link.getEdgeCount() != 0) {
                                for (int idx2 = 0; idx2 < link.getEdgeCount(); ++idx2) {
                                    RouteEdge edge = (RouteEdge) link.getEdge(idx2);
                                    if (edge != null) {
                                        edge.setRawShape(null);
                                        edge.setPointCount(0);
                                        edge.setRawShapeLength(0);
                                        edge.setPoints((int[]) null);
                                        edge.cachedGeometry = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public final Vector getItems(boolean forward) {
        return this.getState(forward).segments;
    }

    final void setExtra(Record data, boolean forward) {
        if (this.cache != null) {
            this.cache.addEdgeId(data, forward);
        }

    }

    /**
     * Returns the version read in setData.
     */
    final int getCount(boolean forward) {
        return this.getState(forward).version;
    }

    final Route[] getRoutes(boolean forward) {
        return this.getState(forward).routes;
    }

    final com.fenvovel.route.RouteState getState(boolean forward) {
        return forward ? this.forwardState : this.backwardState;
    }
}

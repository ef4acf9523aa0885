/*
 * Keeps route state per direction, one RouteState for forward and one for backward, and mirrors
 * each change into an optional RouteCache. Each method takes a boolean that picks the direction
 * through getState. When a cache is attached it is updated first, then the chosen state. setData
 * marks a state as changed, addSptEntry collects segments, and releaseRoutes marks a direction
 * complete.
 */
package com.fenvovel.route;

import java.util.Vector;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteData;

public final class RouteHolder {
    /**
     * May be null; every cache call checks for that.
     */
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

    /**
     * A null buffer is still passed to the cache but leaves the state untouched; otherwise the
     * state is marked dirty and, when the buffer holds more than four longs, slot 4 becomes the
     * version that getCount returns.
     */
    final void setData(DataBuffer data, boolean forward) {
        if (this.cache != null) {
            this.cache.storeRouteHeader(data, forward);
        }

        RouteState state = this.getState(forward);
        if (data != null) {
            state.dirty = true;
            if (data.longCount() > 4) {
                state.version = (int) data.readLong(4);
            }
        }

    }

    final void addSptEntry(RouteData segment, boolean forward) {
        // A null segment is dropped before it reaches either the cache or the state.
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

    final void releaseRoutes(boolean forward, boolean completing) {
        com.fenvovel.route.RouteState state = this.getState(forward);
        // Both directions are marked complete; only the backward direction also drops its
        // geometry.
        state.complete = true;
        if (!forward) {
            RouteResult[] routes = this.getRoutes(forward);
            if (routes != null) {
                int ridx;
                for (ridx = 0; ridx < routes.length; ++ridx) {
                    RouteResult route = routes[ridx];
                    if (route != null && route.getSegmentCount() != 0) {
                        // Each edge of each backward route loses its coordinates, length, count
                        // and bounds but stays in place; the inner loop runs over getLinkIdCount
                        // entries.
                        for (int idx = 0; idx < route.getSegmentCount(); ++idx) {
                            RouteInfo2 link = route.getSegment(idx);
                            if (link != null && link.getLinkIdCount() != 0) {
                                for (int idx2 = 0; idx2 < link.getLinkIdCount(); ++idx2) {
                                    RouteEdge edge = link.getSegment(idx2);
                                    if (edge != null) {
                                        edge.clearCoords(null);
                                        edge.setSegmentLength(0);
                                        edge.setCount(0);
                                        edge.setCoords((int[]) null);
                                        edge.bounds = null;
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

    /**
     * Only reaches the cache; with no cache attached the call has no effect.
     */
    final void setExtra(DataBuffer data, boolean forward) {
        if (this.cache != null) {
            this.cache.addEdgeId(data, forward);
        }

    }

    final int getCount(boolean forward) {
        return this.getState(forward).version;
    }

    final RouteResult[] getRoutes(boolean forward) {
        return this.getState(forward).routes;
    }

    final com.fenvovel.route.RouteState getState(boolean forward) {
        return forward ? this.forwardState : this.backwardState;
    }
}

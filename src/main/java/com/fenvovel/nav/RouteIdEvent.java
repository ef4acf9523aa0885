package com.fenvovel.nav;

import com.fenvovel.framework.event.DefaultEvent;
import com.fenvovel.framework.nav.RouteSwitchEvent;

/**
 * Navigation event carrying the id of the route that navigation switched to, reported through
 * getRouteId.
 */
final public class RouteIdEvent extends DefaultEvent implements RouteSwitchEvent {
    private int routeId;

    protected RouteIdEvent(int routeId) {
        this.routeId = routeId;
    }

    @Override
    public final int getRouteId() {
        return routeId;
    }
}

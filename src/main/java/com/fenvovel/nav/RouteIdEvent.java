package com.fenvovel.nav;

import com.fenvovel.framework.event.DefaultEvent;
import com.fenvovel.framework.nav.NavigationEvent;

/**
 * Navigation event carrying the id of the route that navigation switched to, reported through
 * getEventCode.
 */
final public class RouteIdEvent extends DefaultEvent implements NavigationEvent {
    private int routeId;

    protected RouteIdEvent(int routeId) {
        this.routeId = routeId;
    }

    @Override
    public final int getEventCode() {
        return routeId;
    }
}

package com.fenvovel.framework.nav;

import com.fenvovel.framework.event.Event;

/**
 * Event identified only by an integer code.
 */
public interface RouteSwitchEvent extends Event
{
    int getRouteId();
}

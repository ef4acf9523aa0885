/*
 * Creates the navigation objects: route progress from a GPS provider; status, prompt, arrival,
 * route-switch and GPS-count events; a NavigationTuner bound to a context; and a
 * NavigationController built from a handle pool, a thread manager and a context. createUpdate
 * takes the route, segment index, distance, turn type, direction, remaining value and arrival flag
 * for a prompt event.
 */
package com.fenvovel.framework.nav;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.thread.ThreadManager;

public interface NavigationFactory
{
    RouteProgress createProgress(final GpsProvider provider);
    
    NavInfo createStatus();
    
    NavigationTuner createTracker(final NavigationContext context);
    
    NavPromptEvent createUpdate(final RouteResult route, final int segmentIndex, final int distance, final byte turnType, final int direction, final int remaining, final boolean arrived);
    
    ArrivalEvent createSession(final GpsData position, final RouteProgress progress);
    
    RouteSwitchEvent createEvent(final int code);
    
    void reset();
    
    NavigationController createController(final HandlePool pool, final ThreadManager threads, final NavigationContext context);

    GpsStatusEvent createCountEvent(final int count);
}

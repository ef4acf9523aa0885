package com.fenvovel.framework.nav;

import com.fenvovel.framework.gps.GpsData;

/**
 * Navigation status that also exposes the current route progress and GPS position.
 */
public interface ActiveNavigation extends NavigationStatus
{
    RouteProgress getCurrentProgress();
    
    GpsData getCurrentPosition();
}

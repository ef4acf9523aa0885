/*
 * A navigation info event that also carries route progress and a GPS fix.
 */
package com.fenvovel.framework.nav;

import com.fenvovel.framework.gps.GpsData;

public interface ArrivalEvent extends NavInfo
{
    RouteProgress getRouteProgress();
    
    GpsData getFix();
}

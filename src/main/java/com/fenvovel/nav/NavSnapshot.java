/*
 * Pairs a GPS fix with route progress for arrival reporting. The constructor also stores the fix
 * in the inherited location field, so getFix and location refer to the same object.
 */
package com.fenvovel.nav;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.nav.ArrivalEvent;

final public class NavSnapshot extends NavEventData implements ArrivalEvent {
    private GpsData fix;
    private com.fenvovel.framework.nav.RouteProgress navState;

    public NavSnapshot(GpsData fix, com.fenvovel.framework.nav.RouteProgress nav) {
        this.fix = fix;
        navState = nav;
        location = fix;
    }

    @Override
    public final GpsData getFix() {
        return fix;
    }

    @Override
    public final com.fenvovel.framework.nav.RouteProgress getRouteProgress() {
        return navState;
    }
}

package com.fenvovel.nav;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.nav.ActiveNavigation;

/**
 * Pairs a fix with route progress; the fix is also assigned to the inherited location field.
 */
final public class NavSnapshot extends NavEventData implements ActiveNavigation {
    private GpsData fix;
    private com.fenvovel.framework.nav.RouteProgress navState;

    public NavSnapshot(GpsData fix, com.fenvovel.framework.nav.RouteProgress nav) {
        this.fix = fix;
        navState = nav;
        location = fix;
    }

    @Override
    public final GpsData getCurrentPosition() {
        return fix;
    }

    @Override
    public final com.fenvovel.framework.nav.RouteProgress getCurrentProgress() {
        return navState;
    }
}

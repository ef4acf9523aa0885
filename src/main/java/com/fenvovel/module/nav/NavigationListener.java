package com.fenvovel.module.nav;

import com.fenvovel.framework.nav.RouteProgress;

/**
 * Implement this interface if you want to listen to Navigation state
 */
public interface NavigationListener {

    /**
     * Supplies the route progress this listener tracks.
     */
    public RouteProgress getRoute();

    public void onNavigationStart();

    public void onNavigationStop();

}

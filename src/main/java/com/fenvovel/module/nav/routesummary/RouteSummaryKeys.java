package com.fenvovel.module.nav.routesummary;

import com.fenvovel.module.nav.NavigationKeys;

/**
 * Definitions for route summary keys.
 */
public interface RouteSummaryKeys extends NavigationKeys {
    /**
     * Each key is a distinct Object, so lookups match by identity only.
     */
    Object selectedStepIndexKey     = new Object();
    Object stepStateChangedKey      = new Object();
    Object routeDetailsShownKey     = new Object();
    Object routeRebuiltKey          = new Object();
    Object stepsInitializedKey      = new Object();
    Object routeChangedKey          = new Object();
    Object routeSelectedKey         = new Object();
    /**
     * Set by the traffic alert when a route came back for the summary (TrafficAlertFlow status 1 or 2);
     * the traffic flow hands it on under its own name and the summary rebuilds its steps on it.
     */
    Object KEY_NO_BETTER_ROUTE      = routeRebuiltKey;
    Object routeSummaryFlagKey      = KEY_NO_BETTER_ROUTE;
    /** The presenter's confirmation text and variant flag (stored under their short names) and selected step. */
    Object confirmMessageKey        = sentinelSmallY;
    Object confirmVariantKey        = routeFailedKey;
    Object selectedItemKey          = selectedStepIndexKey;
    Object routeStyleKey            = new Object();
    Object editRouteKey             = new Object();
    Object keepZoomKey              = new Object();
    Object optionMenuKey            = new Object();
}

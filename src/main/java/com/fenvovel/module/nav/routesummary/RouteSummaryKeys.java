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
}

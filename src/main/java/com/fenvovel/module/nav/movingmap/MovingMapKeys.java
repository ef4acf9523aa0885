package com.fenvovel.module.nav.movingmap;

import com.fenvovel.module.map.MapFlowConstants;
import com.fenvovel.module.nav.NavigationKeys;

/**
 * Identity keys for flow state. Each is a distinct Object, so a lookup matches only that exact
 * reference. MovingMapController stores child flows under nextFlowKey and passes its own state
 * under flowChainKey.
 */
public interface MovingMapKeys extends MapFlowConstants, NavigationKeys {
    public static final Object routeSummaryKey = new Object();
    public static final Object routeConfirmKey = new Object();
    public static final Object mapSessionKey = new Object();
    public static final Object defaultKey = new Object();

    public static final Object navFlowKey1 = new Object();
    public static final Object navFlowKey2 = new Object();
    public static final Object navFlowKey3 = new Object();
    public static final Object navFlowKey4 = new Object();
    public static final Object navFlowKey5 = new Object();
    public static final Object navFlowKey6 = new Object();
    public static final Object navFlowKey7 = new Object();
    public static final Object pausedKey = new Object();
    public static final Object navFlowKey9 = new Object();
    public static final Object navFlowKey10 = new Object();
    public static final Object navFlowKey11 = new Object();
    public static final Object navFlowKey12 = new Object();
    public static final Object navFlowKey13 = new Object();
    public static final Object navFlowKey14 = new Object();
    public static final Object navFlowKey15 = new Object();

    /** The chain of flows handed down a route (navFlowKey3) and the next flow in it (navFlowKey2). */
    public static final Object flowChainKey = navFlowKey3;
    public static final Object nextFlowKey = navFlowKey2;
    public static final Object waypointKey = endCodeKey;
    public static final Object addressKey = destinationAddressKey;
    public static final Object routeOptionKey = new Object();
    public static final Object tripStartKey = new Object();
    public static final Object fromNavigationKey = new Object();
    public static final Object poiResultKey = new Object();
    public static final Object mapDataKey = new Object();
    public static final Object MAP_VIEW_MODE = new Object();

    /** Moving map state (MovingMapModel). messageKey is the popup text that the base UiFlow shows. */
    public static final Object messageKey = KEY_MESSAGE;
    public static final Object mapEventDataKey = new Object();
    public static final Object uiFlowKey = new Object();
    public static final Object navModeKey = new Object();
    /** The route progress, handed up to the navigation flow as its tripDataKey: one key. */
    public static final Object navInfoKey = tripDataKey;
    public static final Object simpleModeKey = new Object();
    public static final Object deviatedKey = new Object();
    public static final Object feedbackPopupKey = new Object();
    public static final Object previousRouteKey = new Object();
    public static final Object rerouteBeforeSearchKey = new Object();
    public static final Object resumePendingKey = new Object();
    public static final Object roamingOverrideKey = new Object();
    /** The destination address, as MovingMapController hands it on (addressKey). */
    public static final Object routeAddressKey = addressKey;
    public static final Object routeIndexKey = new Object();
    public static final Object routeResponseKey = new Object();
    public static final Object routeValidKey = new Object();
    /** The route choices as RouteMapController draws them: one key each. */
    public static final Object routeChoicesKey = navFlowKey12;
    public static final Object routeChoicesShownKey = navFlowKey10;
    public static final Object routeChoiceIndexKey = navFlowKey11;
    public static final Object routeChoiceTimesKey = navFlowKey14;
    public static final Object routeChoiceDelaysKey = navFlowKey15;
    public static final Object routeChoiceLengthsKey = navFlowKey13;
    public static final Object useGpsKey = new Object();
}

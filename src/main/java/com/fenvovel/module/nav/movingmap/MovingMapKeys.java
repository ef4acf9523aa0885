package com.fenvovel.module.nav.movingmap;

import com.fenvovel.module.map.MapFlowConstants;

/**
 * Identity keys for flow state. Each is a distinct Object, so a lookup matches only that exact
 * reference. MovingMapController stores child flows under navFlowKey2 and passes its own state
 * under navFlowKey3.
 */
public interface MovingMapKeys extends MapFlowConstants {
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
    public static final Object navFlowKey8 = new Object();
    public static final Object navFlowKey9 = new Object();
    public static final Object navFlowKey10 = new Object();
    public static final Object navFlowKey11 = new Object();
    public static final Object navFlowKey12 = new Object();
    public static final Object navFlowKey13 = new Object();
    public static final Object navFlowKey14 = new Object();
    public static final Object navFlowKey15 = new Object();
}

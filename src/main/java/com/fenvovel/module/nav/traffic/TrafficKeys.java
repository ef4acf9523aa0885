package com.fenvovel.module.nav.traffic;

import com.fenvovel.module.nav.NavigationKeys;

/**
 * Keys used by the traffic flow.
 */
public interface TrafficKeys extends NavigationKeys
{
    /**
     * Keys match by identity. Each is a distinct Object, so no two keys collide and none can be
     * recreated from a value.
     */
    public static final Object trafficDataKey = new Object();
    public static final Object trafficListKey = new Object();
    public static final Object trafficIndexKey = new Object();
    public static final Object trafficMessageKey = new Object();
    public static final Object trafficRouteKey = new Object();
    public static final Object trafficTypeKey = new Object();
    public static final Object flushTraceKey = new Object();
    public static final Object trafficTimeKey = new Object();
    public static final Object trafficRefreshKey = new Object();

    /** Route values as the map and summary flows read them (see NavigationKeys). */
    public static final Object routeDataKey = startCodeKey;
    public static final Object routeIndexKey = endCodeKey;
    public static final Object routeExtraKey = originStopKey;
    public static final Object standaloneKey = routePlanningModeKey;
    public static final Object searchDataKey = tripDataKey;

    /**
     * Traffic alert state (TrafficAlertFlow) as the alert pages read it: the selected segment and
     * incident, and whether navigation is running (the active nav state).
     */
    public static final Object KEY_SELECTED_SEGMENT = new Object();
    public static final Object KEY_SEGMENT = KEY_SELECTED_SEGMENT;
    public static final Object KEY_SELECTED_INCIDENT = new Object();
    public static final Object KEY_INCIDENT = KEY_SELECTED_INCIDENT;
    public static final Object KEY_NAV_STATE = new Object();
    public static final Object KEY_DRIVING = KEY_NAV_STATE;
    public static final Object KEY_SELECTED_INDEX = new Object();
    public static final Object KEY_TRAFFIC_RESPONSE = new Object();
    public static final Object KEY_TRAFFIC_IMAGES = new Object();
    public static final Object KEY_ZOOM_LEVEL = new Object();
    public static final Object KEY_MAP_OFFSET = new Object();
    public static final Object KEY_ROUTE_STYLE = new Object();
    public static final Object KEY_ROUTE_PREFERENCE = new Object();
    public static final Object KEY_ROUTE_CHANGED = new Object();
    public static final Object KEY_ROUTE_ID = new Object();
    /** The destination as the route summary and the traffic flow hand it on (destinationKey): one key. */
    public static final Object KEY_DESTINATION = destinationKey;
    /** Opened from route planning (the route summary hands its summary mode on as standaloneKey): one key. */
    public static final Object KEY_FROM_ROUTE_PLANNING = standaloneKey;
    /** Text of the message popup that state 100102 opens (UiFlow reads it as KEY_MESSAGE). */
    public static final Object KEY_ERROR_MESSAGE = KEY_MESSAGE;
    public static final Object KEY_AUDIO_PLAYING = new Object();
    public static final Object KEY_CLOSE_REQUESTED = new Object();
    public static final Object KEY_RESTORED = new Object();
    public static final Object KEY_SEGMENT_AHEAD = new Object();
    public static final Object KEY_SUGGESTED = new Object();
    public static final Object KEY_SHOW_SEGMENT_COMMAND = new Object();
    /** The offered route's gain, as the flow stores it from the reroute reply (KEY_ZOOM_LEVEL): one key. */
    public static final Object KEY_TIME_OFFSET = KEY_ZOOM_LEVEL;
    public static final Object KEY_TIME_OFFSET_READY = new Object();
    /** The bars' height that the flow takes off the map's (KEY_MAP_OFFSET): one key. */
    public static final Object KEY_HEIGHT_OFFSET = KEY_MAP_OFFSET;
    public static final Object KEY_POPUP = new Object();
    public static final Object KEY_IS_PHONE = new Object();
    public static final Object KEY_SENTINEL = new Object();
    /** The offered route's preview images from the reroute reply (KEY_TRAFFIC_IMAGES): one key. */
    public static final Object ITEMS_KEY = KEY_TRAFFIC_IMAGES;
}

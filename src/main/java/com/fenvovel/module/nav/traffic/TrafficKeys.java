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
    public static final Object standaloneKey = sentinelI;
    public static final Object searchDataKey = new Object();
}

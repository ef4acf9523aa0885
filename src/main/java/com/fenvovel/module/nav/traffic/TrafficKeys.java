package com.fenvovel.module.nav.traffic;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Keys used by the traffic flow.
 */
public interface TrafficKeys extends FlowConstants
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
}

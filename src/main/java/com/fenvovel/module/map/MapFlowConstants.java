/*
 * Adds the map module's attribute keys to FlowConstants. The keys are matched by identity, so each
 * new Object() here is distinct from every other key. mapType and mapMode are the very objects
 * mapSentinelA2 and mapSentinelB2.
 */
package com.fenvovel.module.map;

import com.fenvovel.module.flow.FlowConstants;

public interface MapFlowConstants extends FlowConstants {
    Object mapSentinelAF = new Object();

    /**
     * MapStateFlow reads it on code 1 and MapFlow copies it into the SDK map's target. MapFlow
     * writes 4 here when entering -2147468639.
     */
    Object mapSentinelA2 = new Object();

    Object mapSentinelB2 = new Object();

    Object mapSentinelC2 = new Object();

    Object mapSentinelE2 = new Object();

    Object mapSentinelH2 = new Object();

    Object mapSentinelI2 = new Object();

    Object mapSentinelJ2 = new Object();

    Object mapSentinelK2 = createMapSentinelK2();

    /**
     * Creates and drops two objects and returns a third, so mapSentinelK2 is still a key of its
     * own.
     */
    static Object createMapSentinelK2() {
        new Object();
        new Object();
        return new Object();
    }

    Object mapSentinelL2 = new Object();

    Object mapSentinelM = new Object();

    Object mapSentinelN2 = new Object();

    Object mapSentinelO2 = new Object();

    Object mapSentinelP2 = new Object();

    Object mapSentinelQ = new Object();

    Object mapSentinelR2 = new Object();

    Object mapSentinelS = new Object();

    Object mapSentinelT = new Object();

    Object mapSentinelU = new Object();

    Object mapSentinelV = new Object();

    Object mapSentinelW = new Object();

    Object mapSentinelX = new Object();

    /** Keys the map's callers (the browser's map service) fill in for MapFlow. */
    Object mapType = mapSentinelA2;

    /**
     * Alias of mapSentinelB2, which MapFlow sets to 4 for the SDK map it starts in -2147468639.
     */
    Object mapMode = mapSentinelB2;

    Object poiFeatures = new Object();

    Object poiSelectedIndex = new Object();

    Object addressFeatures = new Object();

    Object addressSelectedIndex = new Object();

    Object noFeatures = new Object();

    Object anchorPoint = new Object();

    Object zoom = new Object();

    Object actions = new Object();

    Object alertId = new Object();

    Object callbackId = new Object();

    Object centerLat = new Object();

    Object centerLon = new Object();

    Object fullAddress = new Object();

    Object mapZoomLevelKey = new Object();
}

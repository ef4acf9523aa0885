package com.fenvovel.module.map.sdkmap;

import com.fenvovel.flow.AttributeMap;
import com.fenvovel.framework.audio.AudioHost;

/**
 * Starts the map's location tracking for a flow: create binds the shared MapLocationTracker to the
 * flow (MapLocationTracker.attach), start starts its tracking.
 */
public final class SdkMapController {
    private final MapLocationTracker tracker;

    private SdkMapController(final MapLocationTracker tracker) {
        this.tracker = tracker;
    }

    public static SdkMapController create(final AudioHost audio, final AttributeMap flow) {
        return new SdkMapController(MapLocationTracker.attach(audio, flow));
    }

    public void start() {
        tracker.startTracking();
    }
}

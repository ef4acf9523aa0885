package com.fenvovel.module.nav.movingmap;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.module.nav.MapEventData;
import com.fenvovel.module.nav.NavigationState;

/**
 * Holds the moving map's display state and hands each navigation update to the map layers: the
 * info bar, the speed sign, the traffic label and the exit sign.
 */
final class NavSessionHolder
{
    private final MovingMapLayers layers;
    private final NavigationState state = new NavigationState();

    /** The traffic status of the route being driven, shown by the traffic layer; null for none. */
    TrafficStatus trafficStatus;

    NavSessionHolder(AudioHost audioHost)
    {
        layers = new MovingMapLayers(audioHost);
    }

    NavigationState getState()
    {
        return state;
    }

    /**
     * Copies the guidance of the latest update into the layer state and adds the layers to the map.
     */
    void update(MapModel map, MapEventData data)
    {
        if (data != null) {
            state.guidancePaused = data.panning;
            state.infoText = data.infoText;
            state.speed = data.currentSpeed;
            state.speedLimit = data.speedLimit;
            // The engine reports one limit, in the unit it was asked for; the sign shows it in
            // either resource unit as reported.
            state.primaryLimit = data.speedLimit;
            state.secondaryLimit = data.speedLimit;
        }
        layers.trafficModel = trafficStatus;
        layers.updateLayers(map, state);
    }
}

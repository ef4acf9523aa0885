package com.fenvovel.framework.map;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.traffic.TrafficIncident;

import java.util.Vector;

/**
 * The map's timed events (server records of types 152 to 154, see LiteDataLoader): each slice that
 * the traffic factory reads as an incident is kept, and the render task adds the cameras and speed
 * traps among them to the map.
 */
public final class MapEventStore {
    private final TrafficFactory factory;
    private final ResourceStore resources;
    private final Vector incidents = new Vector();

    public MapEventStore(TrafficFactory factory, ResourceStore resources) {
        this.factory = factory;
        this.resources = resources;
    }

    /** Without a traffic service nothing is read. */
    public void handle(DataBuffer record) {
        if (factory == null || record == null) {
            return;
        }
        for (int i = 0; i < record.getChildCount(); i++) {
            TrafficIncident incident = factory.createRoute(record.getChild(i), resources);
            if (incident != null) {
                synchronized (incidents) {
                    incidents.addElement(incident);
                }
            }
        }
    }

    public Vector getIncidents() {
        synchronized (incidents) {
            return (Vector) incidents.clone();
        }
    }
}

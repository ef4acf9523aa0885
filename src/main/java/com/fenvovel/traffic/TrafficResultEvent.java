/*
 * Mutable event that carries one incident, a severity number and a type byte. A worker keeps a
 * single instance and refills it before each send: type 0 with a distance and an incident for a
 * notice, or type 1 for a ping.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.event.DefaultEvent;
import com.fenvovel.framework.traffic.TrafficEvent;
import com.fenvovel.framework.traffic.TrafficIncident;

public final class TrafficResultEvent extends DefaultEvent implements TrafficEvent {
    private TrafficIncident result;
    private int count;
    private byte kind;

    public TrafficResultEvent() {
        // Type 6 marks this as the result event. The status event uses 5.
        eventType = 6;
    }

    @Override
    public final void setType(byte n) {
        kind = n;
    }

    @Override
    public final void setSeverity(int i) {
        count = i;
    }

    @Override
    public final void setIncident(TrafficIncident event) {
        result = event;
    }

    @Override
    public final TrafficIncident getIncident() {
        return result;
    }

    @Override
    public final int getSeverity() {
        return count;
    }

    @Override
    public final byte getType() {
        return kind;
    }
}

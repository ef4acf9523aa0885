/*
 * Status event, type 5, that carries one count. The worker sets it to a distance or to zero before
 * each send. isActive returns true for every instance, since nothing here changes the flag.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.event.DefaultEvent;
import com.fenvovel.framework.traffic.TrafficStatus;

public final class TrafficStatusEvent extends DefaultEvent implements TrafficStatus {
    private int value;
    private boolean active = true;

    public TrafficStatusEvent() {
        eventType = 5;
    }

    @Override
    public final void setCount(int i) {
        value = i;
    }

    @Override
    public final int getCount() {
        return value;
    }

    @Override
    public final boolean isActive() {
        return active;
    }
}

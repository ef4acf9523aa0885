/*
 * Event of type 1 that carries a single integer code and returns it from getGpsQuality.
 */
package com.fenvovel.nav;

import com.fenvovel.framework.event.DefaultEvent;
import com.fenvovel.framework.nav.GpsStatusEvent;

final public class NavCodeEvent extends DefaultEvent implements GpsStatusEvent {
    private int code;

    protected NavCodeEvent(int code) {
        this.code = code;
        eventType = 1;
    }

    @Override
    public final int getGpsQuality() {
        return code;
    }
}

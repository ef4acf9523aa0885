package com.fenvovel.framework.event;

/**
 * Base implementation of Event providing payload storage and event type.
 */
public class DefaultEvent implements Event {

    /**
     * Null until setPayload is called. The accessors are final, and eventType stays 0 unless a
     * subclass assigns it.
     */
    private Object payload;

    /**
     * The type of event this represents.
     */
    protected int eventType;

    @Override
    public final Object getPayload() {
        return payload;
    }

    @Override
    public final void setPayload(final Object payload) {
        this.payload = payload;
    }

    @Override
    public final int getEventType() {
        return eventType;
    }
}

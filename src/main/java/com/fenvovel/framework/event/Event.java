package com.fenvovel.framework.event;

/**
 * Generic event interface with payload and type support.
 */
public interface Event {

    /**
     * Returns the type identifier for this event.
     */
    int getEventType();

    /**
     * Returns the event payload object.
     */
    Object getPayload();

    /**
     * Sets the event payload object.
     */
    void setPayload(Object payload);
}

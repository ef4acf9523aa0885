/*
 * Contract for a communication component that connects and disconnects, holds a map handler and a
 * map engine, stores values by state id, resolves a status from a buffer and an index provider,
 * and sends events to segment listeners.
 */
package com.fenvovel.sdk.framework.comm;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.MapHandler;

public interface CommListener {
    void setListener(MapHandler handler);

    void setValue(Integer stateId, Object value);

    void connect();

    int getStatus();

    int resolveStatus(CommBuffer comm_buffer, CommIndexProvider comm_index_provider);

    void attachMap(MapEngine mapEngine);

    void notifyEvent(SegmentListener segmentListener, int eventId);

    void disconnect();

    /**
     * Each constant is its own boxed Integer, so compare with equals, not ==.
     */
    Integer STATE_IDLE = new Integer(0x1);
    Integer STATE_CONNECTING = new Integer(0x2);
    Integer STATE_CONNECTED = new Integer(0x3);
    Integer STATE_ERROR = new Integer(0x4);
    Integer STATE_CLOSED = new Integer(0x7);
    Integer STATE_UNKNOWN = new Integer(0x8);

    /**
     * The number of worker loops, among which the tile requests are split (getStatus).
     */
    default int getLevel() {
        return getStatus();
    }
}

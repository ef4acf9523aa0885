/*
 * Server request contract returned by createSessionRequest as a SyncResourceServerProxy. Besides
 * send and prepare, it exposes a sync state, a cancel flag and two DataBuffers.
 */
package com.fenvovel.serverproxy;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.ServerRequest;

public interface TripProxy
    extends ServerRequest
{

    public abstract void clearData();

    public abstract DataBuffer getPreferenceData();

    public abstract DataBuffer getResourceData();

    public abstract int getSyncState();

    public abstract boolean isCancelled();

    public abstract void send();
    public abstract void prepare();
}

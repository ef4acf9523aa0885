package com.fenvovel.serverproxy;

import com.fenvovel.framework.serverproxy.ServerRequest;

/**
 * Returned by ServerProxyFactory.createSearchRequest. Options can be set one at a time or as an
 * array.
 */
public interface OptionProxy
    extends ServerRequest
{

    public abstract boolean sendPending();

    public abstract void reset();

    public abstract void queueAudio(int i);
    public abstract void fetchAudio(int ai[]);

    // The names the traffic sync uses: request queues an id, isAvailable sends what is pending
    // and tells whether anything was sent.
    public default void request(int id)
    {
        queueAudio(id);
    }

    public default boolean isAvailable()
    {
        return sendPending();
    }
}

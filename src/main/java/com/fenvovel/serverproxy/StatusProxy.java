package com.fenvovel.serverproxy;

/**
 * Returned by ServerProxyFactory.createFeedbackRequest. Unlike its siblings, it does not extend
 * ServerRequest.
 */
public interface StatusProxy
{
    public abstract void reset();
    public abstract void setStatus(String s);
}

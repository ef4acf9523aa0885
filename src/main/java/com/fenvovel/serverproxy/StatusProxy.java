/*
 * Does not extend ServerRequest; the default send only forwards to sendRequest.
 */
package com.fenvovel.serverproxy;

public interface StatusProxy
{
    public abstract void sendRequest();
    public abstract void setLocator(String s);

    public default void send()
    {
        sendRequest();
    }
}

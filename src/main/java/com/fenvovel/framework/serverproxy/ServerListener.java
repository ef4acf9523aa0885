package com.fenvovel.framework.serverproxy;

/**
 * Interface to notify a listener of data.
 */
public interface ServerListener {

    /**
     * Returns boolean indicating if the listener is still active.
     * 
     * @return <code>true</code> if the listener is active.
     */
    public boolean isActive();

    /**
     * Reports a status value to the listener.
     */
    public void onStatus(ServerRequest request, byte state, byte data);

    /**
     * Sends final data onto the listener.
     */
    public void onResponse(ServerRequest request, int action);

    /**
     * Accepts progress value for the listener.
     */
    public void onProgress(ServerRequest request, int sent, int total);

    /**
     * Alerts the listener of an error condition.
     */
    public void onError(ServerRequest request, int errorCode);
}

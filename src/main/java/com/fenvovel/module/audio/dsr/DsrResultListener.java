package com.fenvovel.module.audio.dsr;

/**
 * Listener for DSR session results.
 */
public interface DsrResultListener {

    /**
     * Called with a session status and its data.
     *
     * @param sessionId session identifier
     * @param status    the session status
     * @param result    the result data
     */
    void onResult(String sessionId, byte status, Object result);
}

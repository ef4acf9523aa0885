package com.fenvovel.framework.handset;

/**
 * Listener for phone call events (ringing, off hook, ended).
 */
public interface LifecycleCallback {
    /**
     * Registered with addLifecycleListener and removed with removeLifecycleListener on
     * PhoneStateHandler.
     */
    void onRinging();
    
    void onCallStarted();
    
    void onCallEnded();
}

package com.fenvovel.framework.handset;

/**
 * Listener for application lifecycle events.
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

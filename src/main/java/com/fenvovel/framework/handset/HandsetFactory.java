package com.fenvovel.framework.handset;

import com.fenvovel.framework.data.ByteMap;

/**
 * Factory for creating handset interaction models.
 */
public interface HandsetFactory {
    /**
     * Mode 0 enables the suspend notification in IdleWatchdog.onDue.
     */
    IdleWatchdog createWatchdog(ServiceProvider provider, int mode);
    
    void reset();
    
    PhoneStateHandler createHandset(Object element);
    
    SnoozeScheduler createSnoozeScheduler(ByteMap data);
    
    CapabilityQuery createCapabilities();
    
    AudioRouter createRouter(ServiceProvider innerChannel);
}

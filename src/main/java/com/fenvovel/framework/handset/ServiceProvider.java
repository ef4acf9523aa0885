/*
 * Supplies the task scheduler and capability query that IdleWatchdog and AudioRouter use.
 */
package com.fenvovel.framework.handset;

import com.fenvovel.framework.thread.TaskScheduler;

/**
 * Provides access to services.
 */
public interface ServiceProvider {
    TaskScheduler getExecutor();
    
    CapabilityQuery getDevice();
}

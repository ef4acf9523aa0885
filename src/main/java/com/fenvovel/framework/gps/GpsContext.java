package com.fenvovel.framework.gps;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.trace.TraceLogger;

/**
 * Provides access to GPS-related services and infrastructure.
 */
public interface GpsContext {

    /**
     * @return the current user account
     */
    Account getCurrentAccount();

    /**
     * @return the phone state handler
     */
    PhoneStateHandler getHandset();

    /**
     * @return the capability query for device information
     */
    CapabilityQuery getDevice();

    /**
     * @return the task executor
     */
    TaskScheduler getExecutor();

    /**
     * @return the trace logger
     */
    TraceLogger getTrace();
}

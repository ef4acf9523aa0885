/*
 * Plugs the simulated source into the GpsProvider framework: createService builds a
 * SimulatedGpsProvider from the collaborators the base class supplies, and stop sets the public
 * static instance field to null.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;

public final class SimulatedGpsEngine extends GpsProvider {
    public static GpsProvider instance;

    @Override
    protected final GpsService createService(ThreadManager threadManager, BitOps bitOps,
                                             TaskScheduler scheduler, PhoneStateHandler handset,
                                             CapabilityQuery capabilities, TraceLogger tracer, Account account) {
        // Each call builds a new provider, and each provider queues its own polling task in its
        // constructor.
        return new SimulatedGpsProvider(threadManager, bitOps, scheduler, handset, capabilities, tracer, account);
    }

    @Override
    public final void stop() {
        instance = null;
    }
}

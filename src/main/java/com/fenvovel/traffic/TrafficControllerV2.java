/*
 * Controller variant whose only change is the worker it builds: a TrafficWorkerV2, which handles
 * server responses with request id 0 rather than 64.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.traffic.TrafficSession;

public final class TrafficControllerV2 extends TrafficController implements TrafficSession {
    @Override
    protected final TrafficWorker createWorker() {
        return new TrafficWorkerV2(context, this, provider, commService, moduleRef, factory);
    }
    
    public TrafficControllerV2(
    		int cap,
			com.fenvovel.framework.traffic.TrafficContext provider,
			com.fenvovel.framework.module.ModuleNotifier moduleRef,
			com.fenvovel.framework.thread.ThreadManager threadManager,
			com.fenvovel.framework.comm.ConnectionInfo commService,
			com.fenvovel.framework.traffic.TrafficFactory factory) {
    	// All fields are set by the base constructor. Thresholds and the worker still come from
    	// attachModule.
    	super(cap,provider,moduleRef,threadManager,commService, factory);
    }
}

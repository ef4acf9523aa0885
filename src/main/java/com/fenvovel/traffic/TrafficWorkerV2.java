/*
 * Worker variant that differs only in which server responses it handles: request id 0 instead of
 * 64. All scheduling, merging and announcing logic is inherited unchanged.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.serverproxy.ServerRequest;

public final class TrafficWorkerV2 extends TrafficWorker {
    @Override
    public final boolean isAcceptedResponse(ServerRequest response) {
        return (response.getRequestId() == 0);
    }
    public TrafficWorkerV2(
    		com.fenvovel.framework.module.ModuleCallback context, 
    		TrafficController session,
			com.fenvovel.framework.traffic.TrafficContext provider,
			com.fenvovel.framework.comm.ConnectionInfo commService,
			com.fenvovel.framework.module.ModuleNotifier moduleRef,
			com.fenvovel.framework.traffic.TrafficFactory factory) {
    	// Passes every argument unchanged to the base constructor, which copies the thresholds and
    	// registers with the map model.
    	super(context,session,provider,commService,moduleRef,factory);
    }    
}

/*
 * Declares one factory method that builds a location provider from the GPS, data, storage, comm,
 * server-proxy and scheduler services passed in.
 */
package com.fenvovel.location;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.module.ServerProxyFactory;

/**
 * Provides a facility to create a location provider instance.
 */
public interface LocationProviderFactory {

	/**
	 * The shown implementation creates the provider on the first call only and returns that same
	 * instance on every later call.
	 */
	public LocationProvider createProvider(GpsService gpsService, GpsProvider gpsFactory, DataFactory dataFactory, ByteMap map, CommManager comm, ServerProxyFactory module, TaskScheduler scheduler);
}

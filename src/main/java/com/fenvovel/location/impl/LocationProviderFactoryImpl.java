package com.fenvovel.location.impl;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.location.LocationProviderFactory;
import com.fenvovel.module.ServerProxyFactory;

/**
 * Factory for creating a location provider.
 */
final public class LocationProviderFactoryImpl implements LocationProviderFactory {

	/**
	 * Instance of the location provider factory implementation.
	 */
	private static LocationProviderFactoryImpl instance = new LocationProviderFactoryImpl();

	/**
	 * Instance of the location provider.
	 */
	private volatile LocationProviderImpl provider;

	/**
	 * Synchronization lock.
	 */
	private Object lock;

	/**
	 * Default constructor for the location provider factory.
	 */
	LocationProviderFactoryImpl() {
		this.lock = new Object();
	}

	/**
	 * Returns an instance of the location provider factory.
	 * 
	 * @return the location provider factory
	 */
	public static LocationProviderFactoryImpl getInstance() {
		// The instance is created when the class loads.
		return instance;
	}

	/**
	 * Creates an instance of a location provider.
	 */
	@Override
	final public LocationProvider createProvider(GpsService gpsService, GpsProvider gpsFactory, DataFactory dataFactory, ByteMap map, CommManager comm, ServerProxyFactory module,
			TaskScheduler scheduler) {
		// create the provider only once
		if (this.provider == null) {
			// Checked again under the lock so concurrent first calls build one provider; later
			// calls ignore their arguments and return it.
			synchronized (this.lock) {
				if (this.provider == null) {
					this.provider = new LocationProviderImpl(gpsService, gpsFactory, dataFactory, comm, module, scheduler);
				}
			}
		}
		return this.provider;
	}
}

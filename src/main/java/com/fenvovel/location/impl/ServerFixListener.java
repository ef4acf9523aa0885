package com.fenvovel.location.impl;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.module.ServerProxyFactory;
import com.fenvovel.serverproxy.LocationProxy;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AddressRecord;

/**
 * Listens for the results of an asynchronous position fix request.
 */
final class ServerFixListener implements ServerListener {

	/**
	 * Data factory to persist the data.
	 */
	DataFactory dataFactory;

	/**
	 * Comm interface.
	 */
	CommManager comm;

	/**
	 * Module used to create server requests.
	 */
	ServerProxyFactory module;

	/**
	 * Gps factory instance.
	 */
	GpsProvider gpsFactory;

	/**
	 * Provider instance.
	 */
	private LocationProviderImpl provider;

	/**
	 * Constructor for the positioning request object.
	 */
	ServerFixListener(CommManager comm, ServerProxyFactory module, DataFactory dataFactory, GpsProvider gpsFactory, LocationProviderImpl provider) {
		this.comm = comm;
		this.module = module;
		this.dataFactory = dataFactory;
		this.gpsFactory = gpsFactory;
		this.provider = provider;
	}

	/**
	 * Returns true if the request should be active, or false if it should be canceled.
	 * 
	 * @return true if active
	 */
	@Override
	public final boolean isActive() {
		// Requests stay active only while the application reports it is ready.
		return BaseApplication.getInstance().isReady(false);
	}

	/**
	 * Called when the server proxy has a status message.
	 */
	@Override
	public final void onStatus(ServerRequest request, byte type, byte level) {
		// empty
	}

	/**
	 * Called when the server proxy receives a response.
	 */
	@Override
	public final void onResponse(ServerRequest request, int position) {

		if (request instanceof LocationProxy) {
			LocationProxy proxy = (LocationProxy) request;

			// make sure that the position is within good ranges
			GpsData switchData = proxy.getLocation();
			// Coordinates are degrees times 100000, so 37.5 degrees is 3750000; values beyond 90
			// or 180 degrees either way, or both exactly 0, are rejected.
			if (switchData == null || switchData.getLatitude() > 90 * 100000 || switchData.getLatitude() < -90 * 100000 || switchData.getLongitude() > 180 * 100000
					|| switchData.getLongitude() < -180 * 100000 || (switchData.getLatitude() == 0 && switchData.getLongitude() == 0)) {
				// A rejected answer resumes cell updates, as an error does.
				this.provider.resume();
				return;
			}

			// create a fix from the server data
			CachedFix fix = CachedFix.create(0);
			fix.position = proxy.getLocation();
			long now = System.currentTimeMillis();
			// Stamped with receipt time in 10 ms units, the unit getLocationWithin multiplies by
			// 10.
			fix.position.setTimestamp(now / 10);

			// store the information in the persistent data store
			if (ServerProxyRegistry.getInstance().getMap() != null) {
				// A failed write is ignored so the fix still reaches the cache and the provider.
				try {
					ServerProxyRegistry.getInstance().getMap().putRecord(1023, fix.toData(this.dataFactory));
				} catch (Exception e) {
				}
			}

			// store the cache and the position
			AddressRecord address = proxy.getAddressRecord();
			// Saved to the cache before onFixReceived so requests rechecked there can already find
			// it.
			LocationCache.getInstance().save(address, fix);

			// update the position in the last position object
			this.provider.onFixReceived(fix);
		}
	}

	/**
	 * Called when the server proxy reports progress.
	 */
	@Override
	public final void onProgress(ServerRequest request, int current, int max) {
		this.provider.resume();
	}

	/**
	 * Called when an error occurs during the request.
	 */
	@Override
	public final void onError(ServerRequest request, int error) {
		this.provider.resume();
	}
}

package com.fenvovel.location.impl;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.location.ReverseGeocodeListener;
import com.fenvovel.location.ReverseGeocodeService;
import com.fenvovel.serverproxy.StopsProxy;
import com.fenvovel.stops.StopRecord;

/**
 * One shared request object serves every lookup, and only one listener waits at a time; a new
 * request replaces the previous listener without notifying it.
 */
public final class ReverseGeocodeServiceImpl implements ServerListener, ReverseGeocodeService {

	private static ReverseGeocodeServiceImpl instance = new ReverseGeocodeServiceImpl();

	/**
	 * Latitude for the current active request.
	 */
	private int requestLat;

	/**
	 * Longitude for the current active request.
	 */
	private int requestLon;

	/**
	 * Reverse geocode server request object.
	 */
	private StopsProxy geocodeRequest = null;

	/**
	 * The listener for the reverse geocode result.
	 */
	private ReverseGeocodeListener pendingListener = null;

	/**
	 * The listener that is also notified on errors.
	 */
	private ReverseGeocodeListener fallbackListener = null;

	/**
	 * Built when the class loads, so BaseApplication must be set up before first use.
	 */
	private ReverseGeocodeServiceImpl() {

		// create the reverse geocode object
		this.geocodeRequest = BaseApplication.getInstance().getModule().createStopListRequest(BaseApplication.getServiceLocator().createHostByAction("Reverse_Geocoding"), 
				CommManager.getInstance().getPrimaryComm(),
				BaseApplication.getInstance().getHandsetLocator(), 
				BaseApplication.getInstance().getStopManager(), this);
	}

	/**
	 * Accessor for singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static ReverseGeocodeService getInstance() {
		return instance;
	}

	/**
	 * @see ServerListener#isActive()
	 */
	@Override
	public boolean isActive() {
		return true;
	}

	/**
	 * Cancels any pending requests.
	 */
	@Override
	public void cancel() {
		if (this.geocodeRequest != null) {
			this.geocodeRequest.cancel();
		}
	}

	/**
	 * Starts a server request for the specified lat and lon.
	 */
	@Override
	public void request(int lat, int lon, ReverseGeocodeListener listener) {

		// remember the current active values
		this.requestLat = lat;
		// Kept so a response without a stop can still report the requested point.
		this.requestLon = lon;

		// start the reverse geocode request
		if (this.geocodeRequest != null) {
			// Without a request object the listener is never stored and gets no callback.
			this.geocodeRequest.cancel();
			this.geocodeRequest.requestReverseGeocoding(lat, lon);
			this.pendingListener = listener;
		}
	}

	/**
	 * @see ServerListener#onStatus(ServerRequest, byte, byte)
	 */
	@Override
	public void onStatus(ServerRequest path, byte value, byte level) {
		// empty
	}

	/**
	 * @see ServerListener#onResponse(ServerRequest, int)
	 */
	@Override
	public void onResponse(ServerRequest request, int value) {

		// check that the request exists
		if (request == null || request instanceof StopsProxy == false) {
			return;
		}

		boolean bound = true;
		Stop segment = ((StopsProxy) request).getReverseGeocodingResult();

		// check if we got a segment or not
		if (segment == null) {
			bound = false;
			// No stop: a placeholder holding the requested latitude and longitude is returned with
			// bound false, so a response always delivers a stop.
			segment = new StopRecord();
			segment.setLatitude(this.requestLat);
			segment.setLongitude(this.requestLon);
			segment.setName(DisplayNameFormatter.format(segment));
		}

		// notify the handler of this request
		if (this.pendingListener != null) {
			// Each request yields at most one callback; the listener is cleared after it.
			this.pendingListener.onGeocodeResult(segment, bound);
		}

		// clear the pending handler
		this.pendingListener = null;
	}

	/**
	 * @see ServerListener#onProgress(ServerRequest, int, int)
	 */
	@Override
	public void onProgress(ServerRequest request, int current, int max) {

		// report the request as failed
		if (this.pendingListener != null) {
			// Progress is reported as a failure to the pending listener only; the fallback
			// listener hears only errors.
			this.pendingListener.onGeocodeResult(null, false);
		}

		// clear the pending handler
		this.pendingListener = null;
	}

	/**
	 * @see ReverseGeocodeService#setListener(ReverseGeocodeListener)
	 */
	@Override
	public void setListener(ReverseGeocodeListener listener) {
		this.fallbackListener = listener;
	}

	/**
	 * @see ServerListener#onError(ServerRequest, int)
	 */
	@Override
	public void onError(ServerRequest request, int error) {

		// notify the pending handler of the error
		if (this.pendingListener != null) {
			this.pendingListener.onGeocodeResult(null, false);
		}

		// notify the fallback listener as well
		if (this.fallbackListener != null) {
			this.fallbackListener.onGeocodeResult(null, false);
		}

		// clear the pending handler
		this.pendingListener = null;
	}
}

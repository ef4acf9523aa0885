package com.fenvovel.location;

/**
 * Resolves integer latitude and longitude into a stop, reporting results and failures to
 * listeners.
 */
public interface ReverseGeocodeService {

	/**
	 * Sets the listener that is also notified when a request fails.
	 * @param listener
	 */
	public void setListener(ReverseGeocodeListener listener);
	
	/**
	 * Cancels any pending requests.
	 */
	public void cancel();

	/**
	 * Submits a request for reverse geocode result. If the fix could be 
	 * resolved, then result is true. Otherwise, result is false.
	 * @param lat
	 * @param lon
	 * @param listener
	 */
	public void request(int lat, int lon, ReverseGeocodeListener listener);
}

package com.fenvovel.location;

/**
 * Interface for the location provider.
 */
public interface LocationProvider {

	/**
	 * Returns the most recent location, or a default location if none is known.
	 *
	 * @return the last location fix
	 */
	LocationFix getLocation();

	/**
	 * Returns the most recent position fix that is within a certain age requirement.
	 *
	 * The maxAge field indicates the freshness requirement of the fix.
	 * The maxStale field indicates the amount of time that a cached position 
	 * may be stale.
	 *
	 * @param maxAge the max time span to the current time
	 * @param maxStale the max time span to the last cached location fix
	 * @return the last location fix or null if failed to fetch a fix within the age requirement
	 */
	LocationFix getLocationWithin(int maxAge, int maxStale);

	/**
	 * Returns the most recent position fix. If no position fix is available, then a default
	 * position is returned unless allowNull is true.
	 *
	 * @param allowNull to indicate if return null if no position fix is available
	 * @return location fix the last updated location fix
	 */
	LocationFix getLocationOrDefault(boolean allowNull);

	/**
	 * Submits a request for a location fix with certain requirement
	 * and notifies the result to the caller asynchronously. It calls
	 * getLocationWithin(int, int) immediately. If a fix is found, the 
	 * results are passed to the listener. Otherwise a request is pended 
	 * until a suitable location fix is found or the request times out.
	 *
	 * @param maxAge the maximum GPS position age (milliseconds) difference between the GPS position and GPS request time.
	 * @param maxStale the maximum amount of time (milliseconds) a position is allowed to be stale
	 * @param timeout the amount of time to wait for a position
	 * @param listener to notify the result
	 */
	void requestLocation(int maxAge, int maxStale, long timeout, LocationCallback listener);

	/**
	 * Cancels a pending location request. All requests with the same listener are all canceled.
	 *
	 * @param listener to cancel location request
	 */
	void cancelRequest(LocationCallback listener);

	/**
	 * Stores the last good fix persistently.
	 */
	void start();

	/**
	 * Cancels all pending location requests. 
	 */
	void stop();

	/**
	 * Requests a new fix.
	 */
	void refresh();


	// The names other callers use for getLocation.
	default LocationFix getLastFix() { return getLocation(); }

	default LocationFix getPosition() { return getLocation(); }
}

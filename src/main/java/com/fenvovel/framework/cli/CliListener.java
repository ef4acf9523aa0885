package com.fenvovel.framework.cli;

import com.fenvovel.framework.gps.GpsData;

public interface CliListener {
	/**
	 * Callback triggered when there's an error.
	 *
	 * @param error    the error code
	 */
	public void onError(int error);

	/**
	 * Callback triggered for location update.
	 *
	 * @param gps      the gps data
	 * @param tower    the cell tower info
	 * @param site     the cell site tower info
	 */
	public void onLocationUpdate(GpsData gps, int tower, int site);

	/**
	 * Gets only the GPS fix, without the tower and site values onLocationUpdate carries.
	 */
	public void onLocation(GpsData gps);

	// The names below are the ones the map's location tracker uses for the methods above.

	/**
	 * Reports a state code (onError).
	 */
	public default void setState(int state) {
		onError(state);
	}

	/**
	 * Takes a fix (onLocation).
	 */
	public default void setFix(GpsData gps) {
		onLocation(gps);
	}

	/**
	 * Takes a fix with its tower and site values (onLocationUpdate).
	 */
	public default void setFix(GpsData gps, int tower, byte site) {
		onLocationUpdate(gps, tower, site);
	}
}

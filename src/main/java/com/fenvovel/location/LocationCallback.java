package com.fenvovel.location;

/**
 * Callback interface for the location provider.
 */
public interface LocationCallback {

	/**
	 * Listener for location fixes, including unknown fixes.
	 *
	 * @param position location fix

	 * @param status 0 means normal, 1 means that no location could be found. 
	 */
	void onLocationResult(LocationFix position, int status);
}

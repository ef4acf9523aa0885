/*
 * Receives reverse geocode outcomes; on errors the stop is null and bound is false.
 */
package com.fenvovel.location;

import com.fenvovel.framework.stops.Stop;

public interface ReverseGeocodeListener {

	void onGeocodeResult(Stop address, boolean bound);
}

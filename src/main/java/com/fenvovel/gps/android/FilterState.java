package com.fenvovel.gps.android;

import com.fenvovel.gps.GpsFix2;

/**
 * Extra velocity state, reset to 0 whenever the track restarts.
 */
final class FilterState extends GpsFix2
{

	/**
	 * Latitude velocity estimate of the filter.
	 */
	public int velocityX;

	/**
	 * Longitude velocity estimate of the filter.
	 */
	public int velocityY;

}

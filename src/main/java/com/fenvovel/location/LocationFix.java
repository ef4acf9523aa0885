package com.fenvovel.location;

import com.fenvovel.framework.gps.GpsData;

/**
 * Defines a location fix that returns the structure of a position report. 
 * 
 */
public interface LocationFix {

	/**
	 * Returns the position report. 
	 * 
	 * @return the position report
	 */
	GpsData getPosition();

	/**
	 * Returns the type of position fix. 
	 * 
	 * @return the fix type
	 */
	int getType();
	
	/**
	 * Returns the sequence number of the fix. 
	 * 
	 * @return the fix sequence
	 */
	int getSequence();

}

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


	// The names other callers use for the members above.
	default GpsData getFix() { return getPosition(); }

	/** 0 for a GPS fix (the fix type). */
	default int getSource() { return getType(); }
}

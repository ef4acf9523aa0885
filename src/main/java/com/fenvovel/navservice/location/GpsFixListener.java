package com.fenvovel.navservice.location;

/**
 * Receives the fixes of a GpsReader.
 */
public interface GpsFixListener {
	/** @return false to stop the reader. */
	public boolean accept(GpsFix fix);
}

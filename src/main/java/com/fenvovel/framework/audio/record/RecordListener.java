package com.fenvovel.framework.audio.record;

/**
 * Represents the listener which will be notified if 
 * the recording starts/stops.
 *  
 */
public interface RecordListener {
	/**
	 * Called when recording starts.
	 */
	public void onStart();

	/**
	 * Called when recording stops.
	 */
	public void onStop();
}

package com.fenvovel.framework.audio.record;

/**
 * Represents the recording finished listener.
 * 
 */
public interface RecordCallback {
	/**
	 * Notifies recording finished.
	 */
	public void onRecordDone();
}

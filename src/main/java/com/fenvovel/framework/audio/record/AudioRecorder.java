package com.fenvovel.framework.audio.record;

/** 
 * Represents the general audio recorder, the concrete sub-class 
 * is the real final implementation.
 * 
 */
public interface AudioRecorder {
	/**
	 * Sets the record mode.
	 * 
	 * @param format	the record mode
	 */
	public void setMode(int format);
	
	/**
	 * Sets the recording timeout value.
	 * 
	 * @param timeout	the timeout value(ms)
	 */
	public void setTimeout(int timeout);
	
	/**
	 * Starts recording.
	 * 
	 * @param timelimit		the maximum record time(ms)
	 * @param listener		the recording event listener
	 * @param dest			the destination object
	 */
	public void startRecording(long timelimit, RecordListener listener, RecordOutput dest);
	
	/**
	 * Stops recording.
	 */
	public void stopRecording();
	
	/**
	 * To indicate whether it is recording or not.
	 * 
	 * @return		true if it is recording; otherwise, false
	 */
	public boolean isRecording();
	
	/**
	 * Returns the MIME type of the recorded data.
	 * 
	 * @return		the MIME type
	 */
	public String getMimeType();
}

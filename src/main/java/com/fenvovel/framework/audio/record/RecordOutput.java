package com.fenvovel.framework.audio.record;

import com.fenvovel.module.audio.dsr.endpointor.EndpointDispatcher;

import java.io.OutputStream;

/**
 * Represents the audio data destination object.
 * 
 */
public interface RecordOutput {
	public void setPaused(boolean paused);
	
	public void setEndpointor(EndpointDispatcher endpointor);

	public void setEnabled(boolean enabled);
	
	/**
	 * Timestamps come from the caller, so their units and clock are whatever the recorder passes
	 * in.
	 */
	public void setStartTime(long timestamp);
	
	public void setEndTime(long timestamp);
	
	public long getDuration();

	/**
	 * Get audio data output stream.
	 * 
	 * @return						the output stream
	 */
	public OutputStream getOutputStream();
}

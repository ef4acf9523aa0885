/*
 * Callback contract: one method receives an int token once audio loads.
 */
package com.fenvovel.module.audio;

  public interface AudioCallback {
	  public void onAudioLoaded(int token); 
}

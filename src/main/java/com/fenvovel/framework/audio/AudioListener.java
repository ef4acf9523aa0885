/*
 * Receives playback events as a byte code with an accompanying object.
 */
package com.fenvovel.framework.audio;

public interface AudioListener
{
   public void onAudioEvent( byte code, Object addr );
}

package com.fenvovel.framework.audio;

/**
 * Plays queued buffer arrays. queueWithListener also takes an AudioListener for callbacks.
 */
public interface AudioPlayer
{
   public void queue( AudioBuffer[] buff );

   public void setVolume( int level );

   public void setLooping( boolean loop );

   public void queueWithListener( AudioBuffer[] buff, AudioListener list );

   public boolean isPlaying();

   public void stop();

   public void setPaused( boolean pause );
}

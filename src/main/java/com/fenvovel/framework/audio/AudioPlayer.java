/*
 * Plays audio: queued AudioBuffer arrays, optionally reporting to an AudioListener, or a stored
 * clip by id, with looping, pausing and stopping.
 */
package com.fenvovel.framework.audio;

public interface AudioPlayer
{
   public void queue( AudioBuffer[] buff );

   /**
    * Plays the stored clip with this id.
    */
   public void play( int id );

   public void setLooping( boolean loop );

   public void queueWithListener( AudioBuffer[] buff, AudioListener list );

   public boolean isPlaying();

   public void stop();

   public void setPaused( boolean pause );
}

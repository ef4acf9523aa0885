/*
 * Base for audio back ends. createBufferFromInt stores a clip id as sampleRate, the field
 * AudioCache.resolveBuffer looks clips up by, and createBufferFromBytes wraps raw bytes.
 * Subclasses open and close a player.
 */
package com.fenvovel.framework.audio;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.ThreadManager;

public abstract class AudioSource
{
   public AudioBuffer createBufferFromInt( int rate )
   {
      AudioBuffer woof = new AudioBuffer();
      woof.setSampleRate( rate );
      return woof;
   }

   public AudioBuffer createBufferFromBytes( byte[] data )
   {
      AudioBuffer woof = new AudioBuffer();
      woof.setData( data );
      return woof;
   }

   public abstract AudioPlayer open( AudioHost host, ThreadManager tm, DataFactory df, BitOps bo, AudioCache cache,
            boolean enabled );

   public abstract void close();
}

/*
 * Carries one clip either as raw bytes or as an id kept in sampleRate, where -1 means no id. In
 * this class getSource and getName return null, so AudioCache resolves such a buffer by its data
 * or its id alone.
 */
package com.fenvovel.framework.audio;

public class AudioBuffer
{
   public byte[] data       = null;
   public String source     = null;
   public int    sampleRate = -1;

   public AudioBuffer()
   {
   }

   public void setSampleRate( int rate )
   {
      this.sampleRate = rate;
   }

   public void setData( byte[] data )
   {
      this.data = data;
   }

   public byte[] getData()
   {
      return this.data;
   }

   public int getSampleRate()
   {
      return this.sampleRate;
   }

   public String getSource()
   {
      return null;
   }

   public String getName()
   {
      return null;
   }
}

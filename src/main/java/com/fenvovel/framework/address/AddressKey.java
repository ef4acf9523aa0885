/*
 * Holds a key record (kind, key, flag, label). Save writes it as longs tag 195, kind, key and
 * flag, then the label string. The buffer constructor reads that layout back, and for a null
 * buffer or any other tag keeps kind 2, key 0, flag 0 and an empty label.
 */
package com.fenvovel.framework.address;

import com.fenvovel.framework.data.DataBuffer;

public class AddressKey
{
   public long key;
   public byte kind    = 2;
   public String label = "";
   public byte flag    = 0;

   public AddressKey( DataBuffer buf )
   {
      if( null != buf && buf.readLong( 0 ) == 195L )
      {
         kind = (byte)buf.readLong( 1 );
         key = buf.readLong( 2 );
         flag = (byte)buf.readLong( 3 );
         label = buf.readString( 0 );
      }
   }

   public AddressKey()
   {

   }

   public long getKey()
   {
      return key;
   }

   public void setKind( byte kind )
   {
      this.kind = kind;
   }

   public void setKey( long key )
   {
      this.key = key;
   }

   public void save( DataBuffer result )
   {
      result.writeLong( 195L );
      result.writeLong( kind );
      result.writeLong( key );
      result.writeLong( flag );
      result.writeString( label );
   }

   public void setLabel( String label )
   {
      this.label = label;
   }

   public String getLabel()
   {
      return label;
   }

   public void setFlag( byte flag )
   {
      this.flag = flag;
   }

   public byte getFlag()
   {
      return flag;
   }
}

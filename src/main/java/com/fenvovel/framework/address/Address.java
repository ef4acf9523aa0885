/*
 * Serializes a saved location to and from a DataBuffer and tracks whether it points at a POI or a
 * stop. The buffer constructor reads the layout that save writes: longs (tag 199, type, status,
 * timestamp, item count), then strings (name, detail, extra, the items, an optional note), then
 * one child buffer for the POI or stop. Types 0 and 2 mean a POI, and any other type means a stop.
 * A blank name falls back to the POI's name, or to the stop's name, city or address in that order.
 */
package com.fenvovel.framework.address;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;

import java.util.Vector;

public class Address
{
   public String     name   = "";
   /**
    * Default 3 is the type setStop sets; save and the constructor treat every value other than 0
    * and 2 as a stop.
    */
   public byte       type   = 3;
   public byte       status = 0;
   public long       timestamp;
   public String     detail = "";
   public Vector     items;
   public Stop       stop   = null;
   public Poi        poi    = null;
   public String     extra  = "";
   public String     note;

   public Address( DataBuffer buff, PoiSource poiMgr, StopsManager stopsMgr )
   {
      // A null buffer, or one without tag 199, keeps every default, including items as null.
      if( buff != null && buff.readLong( 0 ) == 199L )
      {
         type = (byte)buff.readLong( 1 );
         status = (byte)buff.readLong( 2 );
         timestamp = buff.readLong( 3 );
         name = buff.readString( 0 );

         // Detail and extra are read only when more than the name is stored.
         if( buff.getStringCount() > 1 )
         {
            detail = buff.readString( 1 );
            extra = buff.readString( 2 );
         }

         int index = (int)buff.readLong( 4 );

         items = new Vector( index );

         // Items sit at string indices 3 to count + 2, and the loop runs only when at least four
         // strings exist.
         for( int i = 0; i < index && buff.getStringCount() >= 4; ++i )
         {
            items.insertElementAt( buff.readString( i + 3 ), i );
         }

         // The note follows the items. With two items the strings are name, detail, extra, item,
         // item, note, so a count of 6 > 5 reads the note at index 5.
         if( buff.getStringCount() > index + 3 )
         {
            note = buff.readString( index + 3 );
         }

         if( type == 0 || type == 2 )
         {
            // Child 0 is the buffer that save appended for the POI or stop.
            poi = poiMgr.createPoi( buff.getChild( 0 ), stopsMgr );

            if( name == null || name.trim().length() <= 0 )
            {
               name = poi.getName();
            }
         }
         else
         {
            stop = stopsMgr.createStop( buff.getChild( 0 ) );

            if( name == null || name.trim().length() <= 0 )
            {
               String name1 = stop.getName();

               if( name1 != null && name1.trim().length() > 0 )
               {
                  name = name1;
               }
               else
               {
                  String city = stop.getCity();

                  if( city != null && city.trim().length() > 0 )
                  {
                     name = city;
                  }
                  else
                  {
                     name = stop.getAddress();
                  }
               }
            }
         }
      }
   }

   /**
    * Status starts at 1 here, while the buffer constructor starts from 0.
    */
   public Address()
   {
      status = 1;
   }

   public Stop getStop()
   {
      return stop;
   }

   public void setType( int type )
   {
      this.type = (byte)type;
   }

   public void setTimestamp( long timestamp )
   {
      this.timestamp = timestamp;
   }

   public void save( DataFactory dataFactory, DataBuffer result )
   {
      result.writeLong( 199L );
      result.writeLong( type );
      result.writeLong( status );
      result.writeLong( timestamp );

      // A null item list is written as zero items, which the constructor reads back as an empty
      // Vector.
      int numItems = items == null ? 0 : items.size();

      result.writeLong( numItems );
      result.writeString( name );
      result.writeString( detail );
      result.writeString( extra );

      for( int i = 0; i < numItems; ++i )
      {
         result.writeString( (String)items.elementAt( i ) );
      }

      // Without a note the string count is count + 3, which is how the constructor sees that none
      // was saved.
      if( note != null )
      {
         result.writeString( note );
      }

      if( type == 0 || type == 2 )
      {
         if( poi != null )
         {
            DataBuffer temp = dataFactory.getBuffer();
            poi.attach( dataFactory, temp );
            result.appendChild( temp );
         }
      }
      else
      {
         if( stop != null )
         {
            DataBuffer temp = dataFactory.getBuffer();
            stop.loadFromData( temp );
            result.appendChild( temp );
         }
      }
   }

   /**
    * Switches to type 2. An existing non-blank name is kept; only a blank one is replaced by the
    * POI's name.
    */
   public void setPoiAddress( Poi poi )
   {
      type = 2;
      this.poi = poi;

      if( name == null || name.trim().length() <= 0 )
      {
         name = poi.getName();
      }
   }

   /**
    * Switches to type 3 without clearing poi, so save then writes only the stop. A blank name
    * falls back to name, city, then address, as in the buffer constructor.
    */
   public void setStop( Stop stop )
   {
      type = 3;
      this.stop = stop;

      if( name == null || name.trim().length() <= 0 )
      {
         String name1 = stop.getName();

         if( name1 != null && name1.trim().length() > 0 )
         {
            name = name1;
         }
         else
         {
            String city = stop.getCity();

            if( city != null && city.trim().length() > 0 )
            {
               name = city;
            }
            else
            {
               name = stop.getAddress();
            }
         }
      }
   }

   public void setName( String name )
   {
      this.name = name;
   }

   public void setItems( Vector items )
   {
      this.items = items;
   }

   public Poi getPoi()
   {
      return poi;
   }

   public void setStatus( int status )
   {
      this.status = (byte)status;
   }

   public Vector getItems()
   {
      return items;
   }

   public byte getType()
   {
      return type;
   }

   public byte getStatus()
   {
      return status;
   }

   public String getName()
   {
      return name;
   }

   public long getTimestamp()
   {
      return timestamp;
   }

   public String getDetail()
   {
      return detail;
   }

   public String getExtra()
   {
      return extra;
   }
}

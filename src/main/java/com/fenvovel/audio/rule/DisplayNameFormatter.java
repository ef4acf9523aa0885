package com.fenvovel.audio.rule;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.entry.StartupFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The template of a prompt rule, and the text helpers that go by the same name.
 * <p>
 * A rule's bytes are a stored node, like every other server node. Its children are cases, tried in
 * order: case longs 0..n-1 must equal ids[0..n-1] (a case with fewer longs leaves the other ids
 * free). The first matching case gives the result, a node holding its items in order:
 * <ul>
 * <li>33 (prompt id in slot 1, or bytes): copied as it is;</li>
 * <li>34, k, base: the prompt base + ids[k];</li>
 * <li>35, k: the caller's node k, when it is not null.</li>
 * </ul>
 */
public class DisplayNameFormatter
{
   private final DataBuffer template;

   private final DataFactory dataFactory;

   public DisplayNameFormatter( InputStream xmlStream, DataFactory dataFactory ) throws IOException
   {
      this.dataFactory = dataFactory;
      this.template = dataFactory.wrap( readAll( xmlStream ), 0 );
   }

   /**
    * Builds the prompt tree of the first case that matches ids. No matching case gives an empty
    * node.
    */
   public DataBuffer buildNode( int[] ids, DataBuffer[] nodes )
   {
      DataBuffer out = dataFactory.getBuffer();
      for( int i = 0; template != null && i < template.getChildCount(); i++ )
      {
         DataBuffer rule = template.getChild( i );
         if( matchesIds( rule, ids ) )
         {
            for( int j = 0; j < rule.getChildCount(); j++ )
            {
               DataBuffer item = rule.getChild( j );
               long type = item.readLong( 0 );
               if( type == 33L )
               {
                  out.appendChild( item );
               }
               else if( type == 34L && ids != null && item.readLong( 1 ) < ids.length )
               {
                  long base = item.longCount() > 2 ? item.readLong( 2 ) : 0L;
                  DataBuffer prompt = dataFactory.getBuffer();
                  prompt.writeLong( 33L );
                  prompt.writeLong( base + ids[(int) item.readLong( 1 )] );
                  out.appendChild( prompt );
               }
               else if( type == 35L && nodes != null && item.readLong( 1 ) < nodes.length
                        && nodes[(int) item.readLong( 1 )] != null )
               {
                  out.appendChild( nodes[(int) item.readLong( 1 )] );
               }
            }
            break;
         }
      }
      return out;
   }

   private static boolean matchesIds( DataBuffer rule, int[] ids )
   {
      for( int i = 0; i < rule.longCount(); i++ )
      {
         if( ids == null || i >= ids.length || rule.readLong( i ) != ids[i] )
         {
            return false;
         }
      }
      return true;
   }

   private static byte[] readAll( InputStream in ) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      int n;
      while( ( n = in.read( chunk ) ) > 0 )
      {
         bytes.write( chunk, 0, n );
      }
      return bytes.toByteArray();
   }

   /**
    * The bytes of a resource of the application, or null when there is none.
    */
   public static byte[] readResource( String path )
   {
      InputStream in = null;
      try
      {
         in = BaseApplication.getInstance().openResourceStream( path );
         return in == null ? null : readAll( in );
      }
      catch( IOException e )
      {
         return null;
      }
      finally
      {
         if( in != null )
         {
            try
            {
               in.close();
            }
            catch( IOException e )
            {
            }
         }
      }
   }

   /**
    * The label of the address's place (its stop, else its poi's stop), or null without one.
    */
   public static String formatLabel( Address address )
   {
      Stop stop = address.getStop();
      if( stop == null && address.getPoi() != null )
      {
         stop = address.getPoi().getStop();
      }
      return stop == null ? null : UiWidgetFactory.formatStopLabel( stop );
   }

   /**
    * The address's name, else the label of its place, else "".
    */
   public static String format( Address address )
   {
      if( address.getName() != null && address.getName().trim().length() > 0 )
      {
         return address.getName();
      }
      String label = formatLabel( address );
      return label == null ? "" : label;
   }

   /**
    * True when the label, or one of its words (after a space or a comma), starts with the text,
    * ignoring case.
    */
   public static boolean matches( String text, String label )
   {
      if( text == null || label == null )
      {
         return false;
      }
      String t = text.trim().toUpperCase();
      String l = label.toUpperCase();
      for( int i = 0; i < l.length(); i++ )
      {
         if( ( i == 0 || l.charAt( i - 1 ) == ' ' || l.charAt( i - 1 ) == ',' ) && l.startsWith( t, i ) )
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Compares ignoring case, surrounding blanks and repeated blanks; null counts as "".
    */
   public static boolean equalsNormalized( String a, String b )
   {
      return normalize( a ).equals( normalize( b ) );
   }

   private static String normalize( String s )
   {
      if( s == null )
      {
         return "";
      }
      StringBuffer out = new StringBuffer();
      String t = s.trim().toUpperCase();
      for( int i = 0; i < t.length(); i++ )
      {
         char c = t.charAt( i );
         if( c != ' ' || t.charAt( i - 1 ) != ' ' )
         {
            out.append( c );
         }
      }
      return out.toString();
   }

   /**
    * Same as readResource.
    */
   public static byte[] readBytes( String path )
   {
      return readResource( path );
   }

   /**
    * The label of a stop, as UiWidgetFactory.formatStopLabel gives it.
    */
   public static String format( Stop stop )
   {
      return UiWidgetFactory.formatStopLabel( stop );
   }

   /**
    * A phone number grouped for display, as UiWidgetFactory.formatPhoneNumber gives it.
    */
   public static String format( String phone )
   {
      return UiWidgetFactory.formatPhoneNumber( phone );
   }

   public static String formatName( String phone )
   {
      return format( phone );
   }

   /**
    * Same as matches.
    */
   public static boolean isMatch( String text, String label )
   {
      return matches( text, label );
   }

   public static boolean isUnMapsUser()
   {
      return BaseApplication.isUnMapsUser();
   }

   /**
    * True when the device and network credentials are there (StartupFlow.hasCredentials).
    */
   public static boolean isEnabled()
   {
      return StartupFlow.hasCredentials();
   }

   /**
    * True while the server settings are online: the test that goes with flag 1040 wherever the
    * app reads or sets it (ResourceManager.applyServerTree, the preference modules).
    */
   public static boolean isFeatureEnabled()
   {
      return !ServerProxyRegistry.getInstance().getTraffic().isOffline();
   }

   /**
    * False when the device reports audio off (capability 4 answers 997), as the players and
    * recorders check it.
    */
   public static boolean isAudioEnabled()
   {
      return BaseApplication.getInstance().getDevice().queryCapability( 4 ) != 997;
   }
}

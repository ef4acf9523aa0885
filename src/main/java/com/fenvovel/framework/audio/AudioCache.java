/*
 * Keeps voice clips, audio rules and sync settings in four persistent byte maps and four in-memory
 * object stores, all received by the constructor. Clips are keyed by integer id: ids up to 65535
 * live in userStore and larger ones in mapCache, while pointCache and searchCache hold navigation
 * and traffic clips; resolveBuffer, lookup and loadEntry read them back. Two lists of key=value
 * strings are loaded lazily by start from serverStore keys 300003 and 300004, edited in memory,
 * and written back by flush or syncSessionLists. Signatures of userStore and sessionStore, each
 * joined with a stored version, form the header and footer buffers.
 */
package com.fenvovel.framework.audio;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.browsercore.api.ui.PendingBinding;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.map60.LiteDataLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class AudioCache
{
   /**
    * Signature of userStore, taken by commitGroup in the constructor, resume and refresh. It does
    * not follow later userStore changes until commitGroup runs again.
    */
   public String keyOne;

   /**
    * Signature of sessionStore, taken by rollbackGroup in the constructor and in refresh.
    */
   public String keyTwo;

   /**
    * Clips with ids up to 65535 (addData, addId, getAudioData); beginBatch empties it.
    */
   public ByteMap userStore;
   /**
    * Serialized rule data keyed by rule number, which loadAudioRule parses; endBatch empties it.
    */
   public ByteMap sessionStore;
   /**
    * Holds the versions under 300001, 300002 and 300006, and the two stored entry lists under
    * 300003 and 300004.
    */
   public ByteMap serverStore;
   /**
    * Holds single values under 300100 to 300104 and the timed-events header under 300005.
    */
   public ByteMap prefsStore;
   /**
    * Clips with ids above 65535 and entries from putLargeEntry; pause empties it.
    */
   public ObjectStore mapCache;
   /**
    * Parsed DisplayNameFormatter objects keyed by rule number, filled by loadAudioRule.
    */
   public ObjectStore routeCache;
   public ObjectStore pointCache;
   public ObjectStore searchCache;

   /**
    * Entries of the form key=value. The list is null until start loads it, and is null again after
    * clear or clearFields.
    */
   public Vector primaryEntries;
   public Vector secondaryEntries;
   public ResourceStore settings;
   /**
    * Set by update, or loaded once by getTimedEvents; shutdown writes it to prefsStore under
    * 300005.
    */
   public DataBuffer cachedHeader;

   public boolean released = false;

   /**
    * Drops every small-id clip at once; keyOne keeps its old value until commitGroup runs.
    */
   public void beginBatch()
   {
      userStore.clear();
      
   }

   /**
    * Removes the clip with this id from userStore.
    */
   public void addId( int index )
   {
      userStore.remove( new Integer( index ) );
      
   }

   public void addData( int index, byte[] data )
   {
      userStore.put( new Integer( index ), data );
      
   }

   /**
    * getCachedUserId and getUpdateTime read this value first.
    */
   public void beginGroup( String cached )
   {
      serverStore.put( new Integer( 300001 ), cached.getBytes() );
      
   }

   /**
    * Removes only an exact key=value match, after start has loaded the lists. The store changes
    * only when flush or syncSessionLists writes the lists.
    */
   public void storeSetting( String string, String string2, boolean primary )
   {
      start();

      Vector v = primary ? primaryEntries : secondaryEntries;
      v.removeElement( string + "=" + string2 );
      
   }

   /**
    * Picks bytes in this order: null for a null buffer, then the buffer's own data, then the whole
    * stream named by getSource, then sampleRate as a clip id (-1 gives null). Ids above 65535 look
    * in pointCache for the name "nav", in searchCache for "traffic", and in mapCache otherwise,
    * falling back to userStore on a miss. So id 70000 named "nav" and missing from pointCache ends
    * at userStore.get(70000). A stream read error propagates after the stream is closed.
    */
   public byte[] resolveBuffer( AudioBuffer ab ) throws IOException
   {
      byte[] data = null;

      // check if the data is set
      if( ab == null )
      {
         data = null;
      }
      else if( ab.getData() == null )
      {
         // check the source
         if( ab.getSource() != null )
         {
            InputStream is = BaseApplication.getInstance().openResourceStream( ab.getSource() );
            try
            {
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               byte[] buf = new byte[1024];
               int n;
               while( ( n = is.read( buf ) ) != -1 )
               {
                  bos.write( buf, 0, n );
               }
               data = bos.toByteArray();
            }
            finally
            {
               is.close();
            }
         }
         else
         {
            if( ab.getSampleRate() != -1 )
            {
               // ids above 65535 are looked up in the object caches first
               if( ab.getSampleRate() > 65535 )
               {
                  Object cached = null;
                  if( "nav".equals( ab.getName() ) )
                  {
                     cached = pointCache.get( new Integer( ab.getSampleRate() ) );
                  }
                  else if( "traffic".equals( ab.getName() ) )
                  {
                     cached = searchCache.get( new Integer( ab.getSampleRate() ) );
                  }
                  else
                  {
                     cached = mapCache.get( new Integer( ab.getSampleRate() ) );
                  }

                  // A missing entry, or any value that is not a byte array, falls through to
                  // userStore below.
                  if( cached instanceof byte[] )
                  {
                     data = (byte[]) cached;
                     return data;
                  }
               }

               data = userStore.get( new Integer( ab.getSampleRate() ) );
            }
            else
            {
               data = null;
            }
         }
      }
      else
      {
         data = ab.getData();
      }

      return data;
   }

   /**
    * Kept in memory only, until shutdown persists it.
    */
   public void update( DataBuffer buff )
   {
      cachedHeader = buff;
      
   }

   /**
    * Drops the large-id clips in mapCache; userStore is untouched.
    */
   public void pause()
   {
      if( mapCache != null )
      {
         mapCache.clear();
      }
      
   }

   public void setKeyOne( String string )
   {
      keyOne = string;
      
   }

   /**
    * Replaces the first entry with the same key, or appends a new one: with ["vol=3"],
    * applySetting("vol", "5", true) gives ["vol=5"]. A null key or value changes nothing, though
    * start still loads the lists. Changes stay in memory until flush.
    */
   public void applySetting( String string, String string2, boolean primary )
   {
      start();

      if( string == null || string2 == null )
      {
         return;
      }

      String data = string + "=" + string2;

      Vector v = primary ? primaryEntries : secondaryEntries;
      boolean found = false;
      for( int i = 0; i < v.size(); i++ )
      {
         String entry = (String) v.elementAt( i );
         // Matching on the key plus "=" keeps key "vo" from matching the entry "vol=3".
         if( entry.startsWith( string + "=" ) )
         {
            found = true;
            v.setElementAt( data, i );
            break;
         }
      }

      if( !found )
      {
         v.addElement( data );
      }
      
   }

   /**
    * Rebuilds both lists from the stored buffers (or from the in-memory lists when nothing is
    * stored), removes the entries named by the children of nnn, and writes both lists to
    * serverStore at once. A null or childless nnn returns before any list changes.
    */
   public void syncSessionLists( DataBuffer nnn )
   {
      DataBuffer custom1 = getMetaList();

      DataBuffer lvl2 = getDefaultMetaList();

      if( nnn == null || nnn.getChildCount() == 0 )
      {
         return;
      }

      primaryEntries = new Vector();
      secondaryEntries = new Vector();

      for( int i = 0; i < custom1.getStringCount(); i++ )
      {
         primaryEntries.addElement( custom1.readString( i ) );
      }

      for( int i = 0; i < lvl2.getStringCount(); i++ )
      {
         secondaryEntries.addElement( lvl2.readString( i ) );
      }

      for( int i = 0; i < nnn.getChildCount(); i++ )
      {
         DataBuffer entry = nnn.getChild( i );
         if( entry != null )
         {
            // Each child names one entry by its first two strings. Tag 600 removes it from the
            // primary list, 601 from the secondary list, and any other tag is ignored.
            String data = entry.readString( 0 ) + "=" + entry.readString( 1 );
            if( entry.readLong( 0 ) == 600L )
            {
               primaryEntries.removeElement( data );
            }
            else if( entry.readLong( 0 ) == 601L )
            {
               secondaryEntries.removeElement( data );
            }
         }
      }

      DataBuffer buff = BaseApplication.getInstance().getDataFactory().getBuffer();
      buff.writeLong( 100L );
      for( int i = 0; i < primaryEntries.size(); i++ )
      {
         buff.writeString( (String) primaryEntries.elementAt( i ) );
      }

      DataBuffer buff2 = BaseApplication.getInstance().getDataFactory().getBuffer();

      buff2.writeLong( 101L );
      for( int i = 0; i < secondaryEntries.size(); i++ )
      {
         buff2.writeString( (String) secondaryEntries.elementAt( i ) );
      }

      serverStore.put( new Integer( 300003 ), buff.toByteArray() );
      serverStore.put( new Integer( 300004 ), buff2.toByteArray() );
   }

   /**
    * The split falls between 65535 (userStore) and 65536 (mapCache).
    */
   public byte[] getAudioData( int index )
   {
      byte[] data = null;
      if( index > 65535 )
      {
         data = (byte[]) mapCache.get( new Integer( index ) );
      }
      else
      {
         data = userStore.get( new Integer( index ) );
      }

      return data;
   }

   /**
    * A clip kept with putLargeEntry (given with a prompt or prefetched), else one fetched or
    * stored by id (getAudioData); null when neither holds it.
    */
   public byte[] loadEntry( int index )
   {
      // mapCache is checked for every id, so an id up to 65535 found there wins over userStore.
      byte[] data = (byte[]) mapCache.get( new Integer( index ) );
      return data != null ? data : getAudioData( index );
   }

   /**
    * Same 65535 split as getAudioData, so a fetched clip is read back.
    */
   public void storeAudio( int index, byte[] b )
   {
      if( index > 65535 )
         putLargeEntry( index, b );
      else
         addData( index, b );
      
   }

   /**
    * Removes all stored rule data, but formatters already parsed into routeCache stay in use.
    */
   public void endBatch()
   {
      sessionStore.clear();
      
   }

   /**
    * Stored under 300002, the value getServerVersion returns and getRevision parses.
    */
   public void endGroup( String version )
   {
      serverStore.put( new Integer( 300002 ), version.getBytes() );
      
   }

   /**
    * Replaces the stored primary list. An already loaded primaryEntries is not reread, since start
    * loads a list only while it is null.
    */
   public void submitMetaList( DataBuffer version )
   {
      if( version != null )
      {
         serverStore.put( new Integer( 300003 ), version.toByteArray() );
      }
      
   }

   public void removeId( int index )
   {
      sessionStore.remove( new Integer( index ) );
      
   }

   /**
    * Any exception from mapCache.put is dropped, which leaves the clip absent.
    */
   public void putLargeEntry( int index, byte[] data )
   {
      try
      {
         mapCache.put( new Integer( index ), data );
      }
      catch( Exception ex )
      {
      }
      
   }

   /**
    * Returns 300001 when it holds bytes, else 300006, else "0". With 300001 empty and 300006
    * holding "42", the result is "42".
    */
   public String getCachedUserId()
   {
      String ret = "0";

      byte[] data = serverStore.get( new Integer( 300001 ) );
      if( data == null || data.length == 0 )
      {
         data = serverStore.get( new Integer( 300006 ) );
         if( data != null && data.length > 0 )
         {
            ret = new String( data );
         }
      }

      if( data != null && data.length != 0 )
      {
         ret = new String( data );
      }

      return ret;
   }

   /**
    * Overwrites rule data, but a rule already in routeCache keeps its parsed formatter until
    * routeCache is cleared.
    */
   public void updateData( int index, byte[] data )
   {
      sessionStore.put( new Integer( index ), data );
      
   }

   /**
    * 300006 is the fallback that getCachedUserId reads when 300001 is empty.
    */
   public void setCachedValueForRemovedPreference( String v )
   {
      serverStore.put( new Integer( 300006 ), v.getBytes() );
      
   }

   /**
    * Counterpart of submitMetaList for the secondary list, with the same rule about an already
    * loaded list.
    */
   public void submitDefaultMetaList( DataBuffer list )
   {
      if( list != null )
      {
         serverStore.put( new Integer( 300004 ), list.toByteArray() );
      }
      
   }

   /**
    * Returns the cached formatter, or else parses the rule's bytes from sessionStore and caches
    * the result. A rule found in neither place, or whose parse throws, gives null and is not
    * cached, so a failed parse is tried again on the next call.
    */
   public DisplayNameFormatter loadAudioRule( int rule )
   {
      DisplayNameFormatter result = null;
      Integer r = new Integer( rule );
      if( routeCache.containsKey( r ) )
      {
         result = (DisplayNameFormatter) routeCache.get( r );
      }
      else
      {
         if( sessionStore.containsKey( r ) )
         {
            byte[] data = sessionStore.get( r );
            ByteArrayInputStream bais = null;
            try
            {
               bais = new ByteArrayInputStream( data );

               DisplayNameFormatter formatter = new DisplayNameFormatter( bais, BaseApplication.getInstance().getDataFactory() );

               routeCache.put( r, formatter );
               result = formatter;
            }
            catch( Exception ex )
            {
            }
            finally
            {
               if( bais != null )
               {
                  try
                  {
                     bais.close();
                  }
                  catch( Exception ex )
                  {
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns "0" until commitGroup has run, and again after clearFields.
    */
   public String getKeyOne()
   {
      return keyOne == null ? "0" : keyOne;
   }

   /**
    * A null key is ignored; getAccountId reads this value back.
    */
   public void selectGroup( String key )
   {
      if( key != null )
      {
         prefsStore.put( new Integer( 300101 ), key.getBytes() );
      }
      
   }

   public void applyGroup( DataBuffer data )
   {
      if( data != null )
      {
         prefsStore.put( new Integer( 300100 ), data.toByteArray() );
      }
      
   }

   /**
    * Missing and empty values both give "0".
    */
   public String getServerVersion()
   {
      String ret = "0";

      byte[] data = serverStore.get( new Integer( 300002 ) );
      if( data == null || data.length == 0 )
      {
         return ret;
      }

      return new String( data );
   }

   /**
    * A null profile is ignored; getDeviceId reads this value back.
    */
   public void selectProfile( String profile )
   {
      if( profile != null )
      {
         prefsStore.put( new Integer( 300104 ), profile.getBytes() );
      }
      
   }

   /**
    * Resolves string 0 of the buffer and of every nested child through the resource store before
    * storing. Both the stored bytes and the caller's buffer then hold the resolved text, and
    * getMenuData reads it back.
    */
   public void applyEntries( DataBuffer data )
   {
      if( data != null )
      {
         syncResourceOfMessages( data );
         prefsStore.put( new Integer( 300102 ), data.toByteArray() );
      }
      
   }

   public String getKeyTwo()
   {
      return keyTwo == null ? "0" : keyTwo;
   }

   /**
    * A null value is ignored; getSessionToken reads this value back.
    */
   public void resetGroup( String value )
   {
      if( value != null )
      {
         prefsStore.put( new Integer( 300103 ), value.getBytes() );
      }
      
   }

   /**
    * Walks the buffer tree depth first and rewrites only string 0 of each buffer. The resource
    * store is fetched from the application once and then kept.
    */
   public void syncResourceOfMessages( DataBuffer custom )
   {
      if( settings == null )
      {
         settings = BaseApplication.getInstance().getResourceCacheBase();
      }

      if( custom.getStringCount() > 0 )
      {
         String resId = custom.readString( 0 );
         if( resId != null )
         {
            String value = settings.unescape( resId );
            custom.writeStringAt( value, 0 );
         }
      }

      for( int i = 0; i < custom.getChildCount(); i++ )
      {
         DataBuffer temp = custom.getChild( i );
         if( temp != null )
         {
            syncResourceOfMessages( temp );
         }
      }
   }

   /**
    * Also run by the constructor, resume and refresh.
    */
   public void commitGroup()
   {
      keyOne = PendingBinding.buildSizeSignature( userStore );
      
   }

   public void rollbackGroup()
   {
      keyTwo = PendingBinding.buildSizeSignature( sessionStore );
      
   }

   /**
    * Writes tag 0 and one string of the form keyOne,userVersion; with keyOne "k" and "7" under
    * 300001 the string is "k,7".
    */
   public DataBuffer getExtraHeader()
   {
      String key1 = getKeyOne();
      String ver = getCachedUserId();

      DataBuffer retBuf = BaseApplication.getInstance().getDataFactory().getBuffer();
      retBuf.writeLong( 0 );
      retBuf.writeString( key1 + "," + ver );

      return retBuf;
   }

   /**
    * Writes tag 1 and one string: keyTwo, a comma, and the server version from 300002.
    */
   public DataBuffer getExtraFooter()
   {
      String key2 = getKeyTwo();
      String ver = getServerVersion();

      DataBuffer retBuf = BaseApplication.getInstance().getDataFactory().getBuffer();
      retBuf.writeLong( 1 );
      retBuf.writeString( key2 + "," + ver );

      return retBuf;
   }

   /**
    * Fields take the arguments in order but under other names: serverConfig becomes serverStore,
    * prefs becomes prefsStore, audioStore becomes mapCache, routeStore becomes routeCache,
    * coachStore becomes pointCache and preTrailStore becomes searchCache. Both signatures are
    * taken at once, so userStore and sessionStore are read during construction.
    */
   public AudioCache( ByteMap userStore, ByteMap sessionStore, ByteMap serverConfig, ByteMap prefs,
            ObjectStore audioStore, ObjectStore routeStore, ObjectStore coachStore, ObjectStore preTrailStore )
   {
      this.userStore = userStore;
      this.sessionStore = sessionStore;
      this.serverStore = serverConfig;
      this.prefsStore = prefs;
      this.mapCache = audioStore;
      this.routeCache = routeStore;
      this.pointCache = coachStore;
      this.searchCache = preTrailStore;

      commitGroup();
      rollbackGroup();

   }

   /**
    * Loads each list only while it is null, so later store writes are not seen until clear,
    * refresh or syncSessionLists replaces it. A list missing from the store starts empty.
    */
   public void start()
   {
      if( primaryEntries == null )
      {
         primaryEntries = new Vector();
         byte[] data = serverStore.get( new Integer( 300003 ) );
         if( data != null )
         {
            DataBuffer temp = BaseApplication.getInstance().getDataFactory().wrap( data, 0 );
            for( int i = 0; i < temp.getStringCount(); i++ )
            {
               primaryEntries.addElement( temp.readString( i ) );
            }
         }
      }

      if( secondaryEntries == null )
      {
         secondaryEntries = new Vector();
         byte[] data = serverStore.get( new Integer( 300004 ) );
         if( data != null )
         {
            DataBuffer temp = BaseApplication.getInstance().getDataFactory().wrap( data, 0 );
            for( int i = 0; i < temp.getStringCount(); i++ )
            {
               secondaryEntries.addElement( temp.readString( i ) );
            }
         }
      }
   }

   /**
    * Stored bytes win. Only when 300003 is absent is a buffer built from memory with tag 100, and
    * it is empty when the list is not loaded.
    */
   public DataBuffer getMetaList()
   {
      AudioHost app = BaseApplication.getInstance();
      DataBuffer buff = app.getDataFactory().getBuffer();

      byte[] data = serverStore.get( new Integer( 300003 ) );

      if( data == null )
      {
         buff.writeLong( 100L );
         for( int i = 0; primaryEntries != null && i < primaryEntries.size(); ++i )
         {
            buff.writeString( (String) primaryEntries.elementAt( i ) );
         }
      }
      else
      {
         buff = app.getDataFactory().wrap( data, 0 );
      }

      return buff;
   }

   /**
    * Removes and flushes both stored lists. Loaded lists stay in memory, so a later flush writes
    * them back.
    */
   public void resetSync()
   {
      serverStore.remove( new Integer( 300003 ) );
      serverStore.remove( new Integer( 300004 ) );

      serverStore.flush();
   }

   public DataBuffer getDefaultMetaList()
   {
      AudioHost app = BaseApplication.getInstance();
      DataBuffer buff = app.getDataFactory().getBuffer();
      byte[] data = serverStore.get( new Integer( 300004 ) );

      if( data == null )
      {
         buff.writeLong( 101L );
         for( int i = 0; secondaryEntries != null && i < secondaryEntries.size(); ++i )
         {
            buff.writeString( (String) secondaryEntries.elementAt( i ) );
         }
      }
      else
      {
         buff = app.getDataFactory().wrap( data, 0 );
      }

      return buff;
   }

   /**
    * Writes a list holding only the 101 tag instead of removing the key, so
    * getDefaultMetaList returns this empty list rather than rebuilding from memory.
    */
   public void clearSecondaryEntries()
   {
      if( secondaryEntries != null )
      {
         secondaryEntries.removeAllElements();
      }

      DataBuffer buff = BaseApplication.getInstance().getDataFactory().getBuffer();
      buff.writeLong( 101L );
      serverStore.put( new Integer( 300004 ), buff.toByteArray() );
   }

   /**
    * The in-memory header wins, and the stored one is read only when none is held; null means
    * neither exists.
    */
   public DataBuffer getTimedEvents()
   {
      if( cachedHeader == null )
      {
         byte[] data = prefsStore.get( new Integer( 300005 ) );
         if( data != null )
         {
            cachedHeader = BaseApplication.getInstance().getDataFactory().wrap( data, 0 );
         }
      }

      return cachedHeader;
   }

   /**
    * A list is written only when it holds at least one entry, so an emptied list leaves the stored
    * one in place (clearSecondaryEntries writes an empty list explicitly). serverStore is not
    * flushed here.
    */
   public void flush()
   {
      AudioHost app = BaseApplication.getInstance();
      DataBuffer buff = app.getDataFactory().getBuffer();
      buff.writeLong( 100L );
      for( int i = 0; primaryEntries != null && i < primaryEntries.size(); ++i )
      {
         buff.writeString( (String) primaryEntries.elementAt( i ) );
      }

      DataBuffer buff2 = app.getDataFactory().getBuffer();
      buff2.writeLong( 101L );
      for( int i = 0; secondaryEntries != null && i < secondaryEntries.size(); ++i )
      {
         buff2.writeString( (String) secondaryEntries.elementAt( i ) );
      }

      if( buff.getStringCount() > 0 )
      {
         serverStore.put( new Integer( 300003 ), buff.toByteArray() );
      }

      if( buff2.getStringCount() > 0 )
      {
         serverStore.put( new Integer( 300004 ), buff2.toByteArray() );
      }
   }

   /**
    * A missing value gives an empty string, as in getDeviceId and getSessionToken.
    */
   public String getAccountId()
   {
      byte[] data = prefsStore.get( new Integer( 300101 ) );
      return data != null ? new String( data ) : "";
   }

   public String getDeviceId()
   {
      byte[] data = prefsStore.get( new Integer( 300104 ) );
      return data != null ? new String( data ) : "";
   }

   /**
    * Returns null when nothing is stored.
    */
   public DataBuffer getMenuData()
   {
      byte[] data = prefsStore.get( new Integer( 300102 ) );
      return data != null ? BaseApplication.getInstance().getDataFactory().wrap( data, 0 ) : null;
   }

   public String getSessionToken()
   {
      byte[] data = prefsStore.get( new Integer( 300103 ) );
      return data != null ? new String( data ) : "";
   }

   /**
    * Persists the header under 300005, the key getTimedEvents reads, then hands it to
    * LiteDataLoader.
    */
   public void shutdown()
   {
      if( cachedHeader != null )
      {
         prefsStore.put( new Integer( 300005 ), cachedHeader.toByteArray() );
         LiteDataLoader.dispatchTimedEvents( cachedHeader );
      }
   }

   /**
    * Persists the header first, then flushes each byte map, skipping any that is null.
    */
   public void releaseAll()
   {
      if( cachedHeader != null )
      {
         shutdown();
      }

      if( userStore != null )
      {
         userStore.flush();
      }

      if( sessionStore != null )
      {
         sessionStore.flush();
      }

      if( serverStore != null )
      {
         serverStore.flush();
      }

      if( prefsStore != null )
      {
         prefsStore.flush();
      }
   }

   /**
    * Drops references without flushing or clearing any store; afterwards, methods that dereference
    * a store throw NullPointerException.
    */
   public void clearFields()
   {
      userStore = null;
      sessionStore = null;
      serverStore = null;
      prefsStore = null;
      mapCache = null;
      routeCache = null;
      pointCache = null;
      searchCache = null;
      cachedHeader = null;
      primaryEntries = null;
      secondaryEntries = null;
      keyOne = null;
      keyTwo = null;
   }

   public void cancel()
   {
      released = true;
   }

   /**
    * Flushes like releaseAll, so a subclass that keeps its stores unflushed stays so here too.
    */
   public void release()
   {
      releaseAll();
   }

   /**
    * Voice pack clips go to userStore, like audio added by a sync.
    */
   public void putUserEntry( int index, byte[] data )
   {
      addData( index, data );
   }

   /**
    * After a voice pack load the userStore signature is taken again for the next sync.
    */
   public void resume()
   {
      commitGroup();
   }

   public void flushRequests()
   {
      serverStore.flush();
   }

   /**
    * Navigation clips are kept in pointCache, the cache resolveBuffer reads for "nav".
    */
   public void putData( int index, byte[] data )
   {
      pointCache.put( new Integer( index ), data );
   }

   /**
    * Returns null when the id is absent or holds something other than bytes.
    */
   public byte[] getData( int index )
   {
      Object cached = pointCache.get( new Integer( index ) );
      return cached instanceof byte[] ? (byte[]) cached : null;
   }

   /**
    * Traffic clips are kept in searchCache, the cache resolveBuffer reads for "traffic".
    */
   public void storeResponse( int index, byte[] data )
   {
      searchCache.put( new Integer( index ), data );
   }

   /**
    * Looks an id up in the navigation, traffic and map caches in turn, then in userStore.
    */
   public byte[] lookup( int index )
   {
      // Unlike resolveBuffer, the order does not depend on a name or on the 65535 split: id 12
      // found in pointCache is returned before userStore is asked.
      Integer key = new Integer( index );
      ObjectStore[] caches = { pointCache, searchCache, mapCache };
      for( int i = 0; i < caches.length; i++ )
      {
         Object obj = caches[i] == null ? null : caches[i].get( key );
         if( obj instanceof byte[] )
         {
            return (byte[]) obj;
         }
      }
      return userStore.get( key );
   }

   /**
    * Drops what the session cached in memory: the four object caches and the loaded entry lists
    * (start reads the lists again from serverStore).
    */
   public void clear()
   {
      // The byte maps, the signatures and the cached header are left as they are.
      ObjectStore[] caches = { mapCache, routeCache, pointCache, searchCache };
      for( int i = 0; i < caches.length; i++ )
      {
         if( caches[i] != null )
         {
            caches[i].clear();
         }
      }
      primaryEntries = null;
      secondaryEntries = null;
   }

   /**
    * Reads both entry lists and both signatures again from the stores.
    */
   public void refresh()
   {
      primaryEntries = null;
      secondaryEntries = null;
      start();
      commitGroup();
      rollbackGroup();
   }

   /**
    * The rule version (300002) as a number; 0 when none or not numeric.
    */
   public long getRevision()
   {
      return toLong( getServerVersion() );
   }

   /**
    * The audio version (300001, else 300006) as a number; 0 when none or not numeric.
    */
   public long getUpdateTime()
   {
      return toLong( getCachedUserId() );
   }

   /**
    * Trims first, so " 42 " gives 42, while "v2" gives 0. Both callers here pass strings that are
    * never null.
    */
   private static long toLong( String s )
   {
      try
      {
         return Long.parseLong( s.trim() );
      }
      catch( NumberFormatException ex )
      {
         return 0L;
      }
   }

}

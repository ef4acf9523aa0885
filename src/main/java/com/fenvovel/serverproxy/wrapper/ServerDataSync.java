/*
 * Copies and clears the byte stores that this AudioCache subclass holds: user, session, server and
 * prefs. The constructor passes only the four byte maps to the superclass. copyData copies every
 * key of the user and session stores, then fixed key lists from the server and prefs stores.
 * Before each record it checks the released flag; when the flag is set it clears it and abandons
 * the copy. The alias methods map callers' names onto copyFrom, clearFields, flush and the list
 * clearing.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.ObjectStore;

import java.util.Enumeration;

public final class ServerDataSync extends AudioCache {

    public ServerDataSync( ByteMap bytemap, ByteMap bytemap1, ByteMap bytemap2, ByteMap bytemap3, ObjectStore obStore, ObjectStore obStore1, ObjectStore obStore2, ObjectStore obStore3 ) {
        // The four ObjectStore arguments are dropped; null goes in their places.
        super( bytemap, bytemap1, bytemap2, bytemap3, null, null, null, null );
    }

    public final void copyFrom( AudioCache from ) {
        copyData( from, this );
    }

    // Copies the stored records; stops early when a release was requested
    public void copyData( AudioCache from, AudioCache to ) {
        // Parallel arrays pair user with user and session with session; a target store must exist
        // whenever its source does.
        ByteMap fromStores[] = new ByteMap[] { from.userStore, from.sessionStore };
        ByteMap toStores[] = new ByteMap[] { to.userStore, to.sessionStore };
        for ( int i = 0; i < fromStores.length; i++ )
            if ( fromStores[ i ] != null ) {
                for ( Enumeration e = fromStores[ i ].keys(); e.hasMoreElements(); ) {
                    // Resetting the flag before returning means the abandoned copy is reported
                    // once and a later copy runs normally.
                    if ( this.released ) {
                        this.released = false;
                        return;
                    }
                    Integer key = (Integer) e.nextElement();
                    byte[] data = fromStores[ i ].get( key );
                    if ( data != null )
                        toStores[ i ].put( key, data );
                }

            }
        if ( from.serverStore != null ) {
            // Only these six records of the server store are copied; any other key stays behind.
            int keys[] = new int[] { 300001, 300002, 300003, 300004, 300005, 300006 };
            for ( int i = 0; i < keys.length; i++ ) {
                if ( this.released ) {
                    this.released = false;
                    return;
                }
                Integer key = new Integer( keys[ i ] );
                byte[] data = from.serverStore.get( key );
                // A key missing in the source leaves the target's record as it was, rather than
                // removing it.
                if ( data != null )
                    to.serverStore.put( key, data );
            }

        }
        if ( from.prefsStore != null ) {
            // The prefs store is likewise limited to these five keys.
            int keys[] = new int[] { 300103, 300101, 300102, 300100, 300104 };
            for ( int i = 0; i < keys.length; i++ ) {
                if ( this.released ) {
                    this.released = false;
                    return;
                }
                Integer key = new Integer( keys[ i ] );
                byte[] data = from.prefsStore.get( key );
                if ( data != null )
                    to.prefsStore.put( key, data );
            }

            return;
        }
    }

    @Override
    public final void releaseAll() {
    }

    @Override
    public final void clearFields() {
        // Empties the contents of each store that exists; nothing is flushed here.
        if ( userStore != null )
            userStore.clear();
        if ( sessionStore != null )
            sessionStore.clear();
        if ( serverStore != null )
            serverStore.clear();
        if ( prefsStore != null )
            prefsStore.clear();
    }

    // Callers' names for copyFrom and clearFields.
    public final void attach( AudioCache from ) {
        copyFrom( from );
    }

    public final void reset() {
        clearFields();
    }

    // The names the account restore (PreferenceController) uses on the user store.
    public final void resetState() {
        resetSync();
    }

    public final void clearData() {
        clearFields();
    }

    public final void commit() {
        flush();
    }

    public final void clearRecents() {
        clearSecondaryEntries();
    }

    /** Empties the primary list (300003) as clearSecondaryEntries does the secondary one. */
    public final void clearFavorites() {
        // Clears the in-memory list, then overwrites record 300003 with a new buffer that holds
        // only the long 100; the change is not flushed.
        if ( primaryEntries != null )
            primaryEntries.removeAllElements();
        DataBuffer buff = BaseApplication.getInstance().getDataFactory().getBuffer();
        buff.writeLong( 100L );
        serverStore.put( new Integer( 300003 ), buff.toByteArray() );
    }
}

/*
 * Gives typed access to an int-keyed ByteMap. Ints and booleans are kept as decimal text, strings
 * as bytes in the platform's default encoding, and records as serialized DataBuffers that the
 * supplied DataFactory decodes. Writes only change the map; flush, save, shutdown and commit
 * persist it. The alias methods route callers' names to these accessors.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public final class TypedRecordStore {
    public ByteMap store;
    private DataFactory codec;

    public TypedRecordStore( ByteMap store, DataFactory codec ) {
        this.store = store;
        this.codec = codec;
    }

    public final void flush() {
        store.flush();
    }

    public final void remove( int key ) {
        store.remove( new Integer( key ) );
    }

    public final void putInt( int key, int value ) {
        // Stored as decimal text, so 42 becomes the bytes of "42", which getInt parses back.
        String data = value + "";
        store.put( new Integer( key ), data.getBytes() );
    }

    public final void putRecord( int key, DataBuffer value ) {
        // A null record leaves any previous value under the key in place.
        if(value!=null)
        store.put( new Integer( key ), value.toByteArray() );
    }

    public final void putString( int key, String value ) {
        // Uses the default charset, the same one getString decodes with.
        store.put( new Integer( key ), value.getBytes() );
    }

    public final void putBoolean( int key, boolean value ) {
        // Kept as "1" or "0" so that getBoolean can parse them as integers.
        String val = value ? "1" : "0";
        putString( key, val );
    }

    public final int getInt( int key ) {
        // An absent key gives -1, which cannot be told apart from a stored -1; non-numeric text
        // makes parseInt throw out of this method.
        int result = -1;
        byte[] data = store.get( new Integer( key ) );
        if ( data != null )
            result = Integer.parseInt( new String( data ) );
        return result;
    }

    public final boolean getBoolean( int key ) {
        String value = getString( key );
        // Absent or empty gives false and only a value parsing to 1 gives true; non-numeric text
        // throws.
        if ( value == null || value.length() == 0 )
            return false;
        return Integer.parseInt( value ) == 1;
    }

    public final String getString( int key ) {
        String result = null;
        byte[] data = store.get( new Integer( key ) );
        if ( data != null )
            result = new String( data );
        return result;
    }

    public final DataBuffer getRecord( int key ) {
        DataBuffer result = null;
        byte[] data = store.get( new Integer( key ) );
        if ( data != null )
            result = codec.wrap( data, 0 );
        return result;
    }


    // The names below are the ones the callers use for the accessors above.

    public final String get( int key ) {
        return getString( key );
    }

    public final String getStringSetting( int key ) {
        return getString( key );
    }

    public final int getSetting( int key ) {
        return getInt( key );
    }

    public final int getValue( int key ) {
        return getInt( key );
    }

    public final void setSetting( int key, int value ) {
        putInt( key, value );
    }

    public final void setValue( int key, int value ) {
        putInt( key, value );
    }

    public final void put( int key, int value ) {
        putInt( key, value );
    }

    public final void put( int key, String value ) {
        putString( key, value );
    }

    public final void put( int key, boolean value ) {
        putBoolean( key, value );
    }

    public final void put( int key, DataBuffer value ) {
        putRecord( key, value );
    }

    public final boolean isSet( int key ) {
        return getBoolean( key );
    }

    public final boolean isSupported( int key ) {
        return getBoolean( key );
    }

    public final boolean supports( int key ) {
        return getBoolean( key );
    }

    public final DataBuffer read( int key ) {
        return getRecord( key );
    }

    public final DataBuffer getBuffer( int key ) {
        return getRecord( key );
    }

    public final void save() {
        flush();
    }

    public final void shutdown() {
        flush();
    }

    /**
     * Drops unflushed entries and reads the store back (ByteMap.compact).
     */
    public final void reload() {
        store.compact();
    }


    // SessionBackup's name for flush.
    public final void commit() {
        flush();
    }

    /**
     * Marks the map's background rendering as held under the given key (a flag record of this
     * store), until releaseRenderBackgroundToken.
     */
    public final void setRenderBackgroundToken( int key ) {
        putBoolean( key, true );
    }

    /** Releases the key set by setRenderBackgroundToken; save writes the store at once. */
    public final void releaseRenderBackgroundToken( int key, boolean save ) {
        putBoolean( key, false );
        if ( save )
            flush();
    }

    /** Writes the pending records of the store (ByteMap.sync). */
    public final void refresh() {
        store.sync();
    }
}

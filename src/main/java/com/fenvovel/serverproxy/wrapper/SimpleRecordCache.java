/*
 * Stores a single record under key 500001 of a byte store and keeps its first string in name.
 * saveRecord accepts only buffers with at least one string and one child, and writes and flushes
 * them. loadRecord wraps the stored bytes into a new buffer on each call; it returns null without
 * a store or a record.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;

public final class SimpleRecordCache {

    public String name;
    public ByteMap store;

    public SimpleRecordCache( ByteMap store ) {
        this.store = store;
    }

    public final DataBuffer loadRecord() {
        DataBuffer result = null;
        if ( store != null ) {
            AudioHost audioHost = BaseApplication.getInstance();
            byte[] data = store.get( new Integer( 500001 ) );
            if ( data != null )
                result = audioHost.getDataFactory().wrap( data, 0 );
        }
        return result;
    }

    public final void saveRecord( DataBuffer buf ) {
        // A rejected buffer changes nothing, including name.
        if ( buf == null || buf.getStringCount() <= 0 || buf.getChildCount() <= 0 )
            return;
        // Only saving sets name; loadRecord does not, so it stays null after a restart until the
        // next save.
        name = buf.readString( 0 );
        if ( store != null ) {
            store.put( new Integer( 500001 ), buf.toByteArray() );
            store.flush();
        }
    }

    public final DataBuffer loadData() {
        return loadRecord();
    }
}

/*
 * Holds one contact's fields and serializes them with merge in the layout ContactCodec.findContact
 * reads back. That layout is the marker 168, kind, status, sequence and name, then, only when kind
 * is 0, category, address, a tag count and the tags.
 */
package com.fenvovel.contact;

import com.fenvovel.framework.data.DataBuffer;

import java.util.Vector;

public final class ContactRecord implements com.fenvovel.framework.contact.Contact
{
    /**
     * Package-private fields, filled directly by ContactCodec.findContact.
     */
    long sequence;
    String name;
    String address;
    byte category;
    Vector tags;
    /**
     * Rows added by setDetails; merge writes none of them, so they are not part of the serialized
     * form.
     */
    private Vector entries = new Vector ();
    byte kind = (byte) 0;
    byte status = (byte) 0;

    @Override
    public final DataBuffer merge( DataBuffer b )
    {
        b.writeLong( 168L );
        b.writeLong( (long) kind );
        b.writeLong( (long) status );
        b.writeLong( sequence );
        b.writeString( name );
        if ( kind == 0 )
        {
            b.writeLong( (long) category );
            b.writeString( address );
            if ( tags != null )
            {
                int i, z = tags.size ();
                b.writeLong( (long) z );
                for ( i = 0; i < z; i++ )
                    b.writeString( (String) tags.elementAt( i ) );
            }
            else
                b.writeLong( 0 );
        }
        return b;
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final void setFlag( byte f )
    {
        status = 1;
    }

    @Override
    public final void setDisplayName( String n )
    {
        name = n;
    }

    @Override
    public final void setDetails( String d0, String d, String d1, String d2,
            String d3, String d4 )
    {
        // Each call appends one row of six strings, with every null argument stored as an empty
        // string.
        entries.addElement( new String[]
        {
                ( d0 == null ? "" : d0 ), ( d == null ? "" : d ), ( d1 == null ? "" : d1 ),
                ( d2 == null ? "" : d2 ), ( d3 == null ? "" : d3 ), ( d4 == null ? "" : d4 )
        } );
    }

    @Override
    public final String getPhone()
    {
        return address;
    }

    @Override
    public final void setPhone( String p )
    {
        address = p;
    }

    @Override
    public final void setLevel( byte l )
    {
        kind = 0;
    }

    @Override
    public final byte getKind()
    {
        return category;
    }

    @Override
    public final void setKind( byte k )
    {
        category = k;
    }

    @Override
    public final Vector getEntries()
    {
        // Returns the record's own vector, so changes made by the caller show up here.
        return entries;
    }

}

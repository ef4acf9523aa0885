/*
 * Decodes contacts from a DataBuffer into ContactRecord objects through one shared, lazily built
 * instance. findContact reads fields in the order ContactRecord.merge writes them, so the two must
 * change together.
 */
package com.fenvovel.contact;

import com.fenvovel.framework.contact.Contact;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Vector;

public final class ContactCodec implements com.fenvovel.framework.contact.ContactProvider
{
    private static volatile ContactCodec instance;
    
    private static Object lock = new Object();

    public static ContactCodec getInstance()
    {
        // Reading the volatile field once lets the common case, an instance already built, return
        // without the lock; the second check inside the lock stops two threads from both building
        // one.
        ContactCodec result = instance;
        if ( result == null )
            synchronized ( lock )
            {
                result = instance;
                if ( result == null )
                    ContactCodec.instance = result = new ContactCodec();
            }
        return result;
    }

    private ContactCodec()
    {
    }

    @Override
    public final Contact findContact( DataBuffer b )
    {
        com.fenvovel.contact.ContactRecord ct = null;
        if ( b != null )
        {
            // A null buffer, or one whose first long is not the marker 168, yields null.
            if ( b.readLong( 0 ) == 168L )
            {
                ct = new ContactRecord();
                ct.kind = (byte) b.readLong( 1 );
                ct.status = (byte) b.readLong( 2 );
                ct.sequence = b.readLong( 3 );
                ct.name = b.readString( 0 );
                if ( ct.kind == 0 )
                {
                    ct.category = (byte) b.readLong( 4 );
                    ct.address = b.readString( 1 );
                    int i, z = (int) b.readLong( 5 );
                    ct.tags = new Vector( z );
                    for ( i = 0; i < z; i++ )
                    {
                        String str = b.readString( 2 + i );
                        ct.tags.addElement( str );
                    }
                }
            }
        }
        return ct;
    }

    @Override
    public final Contact getCurrent()
    {
        return new com.fenvovel.contact.ContactRecord();
    }

    @Override
    public final void reset()
    {
        // Clears only the static field, so the next getInstance builds a new codec while callers
        // holding the old one keep using it.
        instance = null;
    }
    
}

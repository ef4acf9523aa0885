/*
 * Keeps a bounded set of key-value pairs, evicting in insertion order. map holds the values, while
 * slots holds the keys in a ring whose next write slot is position. Read from position round to
 * position - 1, the slots run oldest to newest, so once the ring wraps the key at position is the
 * next to be replaced. A rotating store evicts that key, while a non-rotating one throws. Methods
 * that change slots and map do so under lock to keep them in step, while peek, containsKey, size,
 * keys and capacity read without it.
 */
package com.fenvovel.data;

import com.fenvovel.framework.data.ObjectStore;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RingCache implements ObjectStore
{
    public Hashtable map;
    private int length, position = 0;
    private Object[] slots;
    private boolean infinite;
    private Object lock = new Object();

    public RingCache( int len, boolean loop )
    {
        infinite = loop;
        resize( len );
        map = new Hashtable();
        position = 0;
        clear();
    }

    @Override
    public final Object peek()
    {
        // Returns a key, not a value: null until the ring wraps or after a remove, otherwise the
        // oldest key, which the next put evicts.
        return slots[position];
    }

    @Override
    public final Object get( Object key )
    {
        synchronized ( lock )
        {
            return map.get( key );
        }
    }

    @Override
    public final Object put( Object key, Object val )
    {
        Object working = null;
        if ( key == null )
            throw new NullPointerException();
        if ( val == null )
            throw new NullPointerException();
        synchronized ( lock )
        {
            // A key already present is removed and put again, moving it to the newest slot with
            // the new value; its old value is returned. The nested put re-enters the lock this
            // thread already holds.
            working = remove( key );
            if ( working != null )
            {
                put( key, val );
            }
            else
            {
                working = slots[position];
                if ( working != null )
                {
                    // A full non-rotating ring throws the checked Exception through sneakyThrow
                    // before anything changes.
                    if ( !infinite )
                        throw sneakyThrow( new Exception( "ICache is full" ) );
                    // Evicts the oldest key and returns its value. E.g. 3 rotating slots after
                    // putting a, b, c have position 0; putting d replaces a there, returns a's
                    // value and moves position to 1.
                    working = map.remove( working );
                }
                slots[position] = key;
                map.put( key, val );
                position++;
                if ( position >= slots.length )
                    position = 0;
            }
        }
        return working;
    }

    @Override
    public final void resize( int l )
    {
        synchronized ( lock )
        {
            if ( length != l )
            {
                length = l;
                Object[] n = new Object[length];
                try
                {
                    if ( slots != null )
                    {
                        // Shrinking to at most position keeps the length keys just before
                        // position. E.g. 8 slots, position 6, length 4: old slots 2..5 are kept,
                        // the rest leave map, and position becomes 0.
                        if ( position >= length )
                        {
                            System.arraycopy
                                    ( slots, position - length, n, 0, length );
                            int i = 0, z = position - length, r = length;
                            while ( i < z )
                            {
                                if ( slots[i] != null )
                                {
                                    map.remove( slots[i] );
                                }
                                i++;
                            }
                            i = position;
                            z = slots.length;
                            while ( i < z )
                            {
                                if ( slots[i] != null )
                                {
                                    map.remove( slots[i] );
                                }
                                i++;
                            }
                            position = 0;
                        }
                        else
                        {
                            // When the last slot holds a key while shrinking, the newest keys are
                            // kept oldest first and the older keys between are removed from map.
                            // E.g. 8 full slots, position 2, length 5: j is 3, n holds old slots
                            // 5, 6, 7, 0, 1, slots 2 to 4 leave map, and position becomes 0.
                            if ( slots[( ( slots.length - 1 ) )] != null
                                    && slots.length > length )
                            {
                                int j = length - position;
                                if ( j > 0 )
                                {
                                    System.arraycopy
                                            ( slots, 0, n, j, position );
                                    if ( slots.length - j > 0 )
                                        System.arraycopy
                                                ( slots, slots.length - j, n, 0, j );
                                }
                                int i = position, z = slots.length - j;
                                while ( i < z )
                                {
                                    if ( slots[i] != null )
                                    {
                                        map.remove( slots[i] );
                                    }
                                    i++;
                                }
                                position = 0;
                            }
                            else if ( slots[position] != null && slots.length < length )
                            {
                                System.arraycopy
                                        ( slots, position, n, 0, slots.length - position );
                                System.arraycopy
                                        ( slots, 0, n, slots.length - position, position );
                                position = slots.length;
                            }
                            else
                                System.arraycopy
                                        ( slots, 0, n, 0, Math.min( n.length,
                                                slots.length ) );
                        }
                        if ( position >= n.length )
                            position = n.length - 1;
                    }
                }
                catch ( Exception ex0 )
                {
                }
                slots = n;
            }
        }
    }

    @Override
    public final void copyValuesTo( Vector c )
    {
        synchronized ( lock )
        {
            int i, z;
            Object key;
            // Appends values oldest first to c without clearing it: from position to the end, then
            // from 0 up to position, skipping empty slots.
            for ( i = position, z = slots.length; i < z; i++ )
            {
                key = slots[i];
                if ( key != null )
                    c.addElement( map.get( key ) );
            }
            for ( i = 0, z = position; i < z; i++ )
            {
                key = slots[i];
                if ( key != null )
                    c.addElement( map.get( key ) );
            }
        }
    }

    @Override
    public final Vector elements()
    {
        Vector c = new Vector();
        copyValuesTo( c );
        return c;
    }

    @Override
    public final boolean containsKey( Object key )
    {
        return map.containsKey( key );
    }

    @Override
    public final int size()
    {
        return map.size();
    }

    @Override
    public final Object remove( Object key )
    {
        Object working;
        synchronized ( lock )
        {
            // Hashtable throws NullPointerException for a null key. Keys from the oldest slot up
            // to the removed one shift one slot toward the newer end, leaving the empty slot at
            // position, where the next put writes without evicting.
            working = map.remove( key );
            if ( working != null )
            {
                for ( int i = 0; i < slots.length; i++ )
                {
                    if ( key.equals( slots[i] ) )
                    {
                        // Here the shift wraps through the array end. E.g. slots e, f, c, d at
                        // position 2 with f removed become d, e, null, c.
                        if ( i < position )
                        {
                            System.arraycopy( slots, 0, slots, 1, i );
                            slots[0] = slots[slots.length - 1];
                            System.arraycopy( slots, position, slots, position + 1,
                                    slots.length - 1 - position );
                        }
                        else
                        {
                            System.arraycopy( slots, position, slots, position + 1,
                                    i - position );
                        }
                        slots[position] = null;
                        break;
                    }
                }
            }
        }
        return working;
    }

    @Override
    public final int capacity()
    {
        return length;
    }

    @Override
    public final void add( Object val )
    {
        synchronized ( lock )
        {
            // Treats val as a key: a present key moves to the newest slot with its value kept, an
            // absent key does nothing.
            Object working = remove( val );
            if ( working != null )
            {
                try
                {
                    put( val, working );
                }
                catch ( Exception ex0 )
                {
                }
            }
        }
    }

    @Override
    public final Enumeration keys()
    {
        return map.keys();
    }

    @Override
    public final void clear()
    {
        synchronized ( lock )
        {
            position = 0;
            int len = slots.length;
            for ( int i = 0; i < len; i++ )
                slots[i] = null;
            map.clear();
        }
    }

    /**
     * Throws a checked exception without declaring it.
     */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The cast to T is erased at run time, so a checked exception leaves put with no throws
        // clause. The return type only lets callers write throw sneakyThrow(...); nothing is ever
        // returned.
        throw (T) thrown;
    }
    
}

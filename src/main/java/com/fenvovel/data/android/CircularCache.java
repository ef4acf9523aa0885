/*
 * Bounds a keyed object store by keeping its keys in a ring of slots, while the serialized values
 * live in a backing ByteMap keyed by each key's hashCode. put writes the key at cursor and
 * advances it, so once the ring wraps, cursor marks the oldest key. Reusing a taken slot drops
 * that key's backing entry, or throws an unchecked exception when overflow is off. Values pass
 * through the Serializer on the way in and out. put, remove, resize, add, clear and copyValuesTo
 * synchronize on a private lock.
 */
package com.fenvovel.data.android;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.data.Serializer;

import java.util.Enumeration;
import java.util.Vector;

public final class CircularCache
implements ObjectStore
{
	private int			capacity;

	private int			cursor	= 0;

	private Object		lock	= new Object();

	private Serializer	converter;

	private Object[]	slots;

	private ByteMap		backing;

	private boolean		allowOverflow;

	/**
	 * Backing entries are keyed by hashCode alone, so two keys with equal hash codes share one
	 * entry.
	 */
	private static Integer hashKey( final Object obj )
	{
		return new Integer( obj.hashCode() );
	}

	public CircularCache( int capacity, boolean allowOverflow, ByteMap backing, Serializer converter )
	{
		this.backing = backing;
		this.converter = converter;
		this.allowOverflow = allowOverflow;

		// capacity starts at 0, so any other size makes resize allocate the slots; clear then also
		// empties the backing map.
		resize( capacity );
		cursor = 0;
		clear();
	}

	@Override
	public final Object peek()
	{
		// Returns the key, not the value, in the next slot to be written: the oldest key once the
		// ring is full, or null before that.
		return slots[ cursor ];
	}

	@Override
	public final Object get( Object key )
	{
		synchronized( lock )
		{
			return converter.deserialize( backing.get( hashKey( key ) ) );
		}
	}

	@Override
	public final Object put( Object key, Object data )
	{
		if( key == null )
		{
			throw new NullPointerException();
		}
		if( data == null )
		{
			throw new NullPointerException();
		}
		Object oldData = null;
		synchronized( lock )
		{
			// A key already stored is moved to the newest position: remove takes it out of the
			// ring and the backing map, then the recursive put stores it as a new key.
			if( backing.containsKey( hashKey( key ) ) )
			{
				remove( key );
				oldData = put( key, data );
			}
			else
			{
				Object overwrittingData = slots[ cursor ];
				if( overwrittingData != null )
				{
					// Nothing is evicted from the backing map when this throws, and the new key is
					// not stored.
					if( !allowOverflow )
					{
						// Checked exception thrown without being declared
						throw rethrowUnchecked( new Exception( "ICache is full" ) );
					}
					oldData = backing.remove( hashKey( overwrittingData ) );
				}
				slots[ cursor ] = key;
				backing.put( hashKey( key ), converter.serialize( data ) );
				// Example with capacity 3: puts of a, b and c fill slots 0 to 2 and cursor wraps
				// to 0, so a fourth put evicts a.
				cursor += 1;
				if( cursor >= slots.length )
				{
					cursor = 0;
				}
			}
		}
		return oldData;
	}

	@Override
	public final void copyValuesTo( Vector destinationVector )
	{
		Object key;
		synchronized( lock )
		{
		// Starting at cursor and then wrapping to 0 lists values oldest first; get takes the same
		// lock again, which Java allows.
		for( int i = cursor; i < slots.length; ++i )
		{
			key = slots[ i ];
			if( key != null )
			{
				destinationVector.addElement( get( key ) );
			}
		}
		for( int i = 0; i < cursor; ++i )
		{
			key = slots[ i ];
			if( key != null )
			{
				destinationVector.addElement( get( key ) );
			}
		}
		}
	}

	@Override
	public final void resize( int size )
	{
		synchronized( lock )
		{
		if( capacity != size )
		{
			capacity = size;
			Object[] newSlots = new Object[ capacity ];
			if( slots != null )
			{
				// Keeps at most the new capacity of the newest keys, oldest first. For example, five
				// filled slots and new size 3 keep the three newest and set cursor to 0; the two
				// older keys are removed from the backing map.
				Object[] ordered = new Object[ slots.length ];
				int filled = 0;
				for( int i = 0; i < slots.length; ++i )
				{
					Object key = slots[ ( cursor + i ) % slots.length ];
					if( key != null )
					{
						ordered[ filled++ ] = key;
					}
				}
				int startIndex = Math.max( 0, filled - capacity );
				int count = Math.min( filled - startIndex, capacity );
				System.arraycopy( ordered, startIndex, newSlots, 0, count );
				// Growing keeps every key and puts cursor just past them, as with three keys into
				// size 5, which gives cursor 3.
				cursor = count < capacity ? count : 0;
				if( startIndex > 0 )
				{
					Object[] discarded = new Object[ startIndex ];
					System.arraycopy( ordered, 0, discarded, 0, discarded.length );
					for( int i = 0; i < discarded.length; i++ )
					{
						if( discarded[ i ] != null )
						{
							backing.remove( hashKey( discarded[ i ] ) );
						}
					}
				}
			}
			slots = newSlots;
		}
		}
	}

	@Override
	public final boolean containsKey( Object key )
	{
		return backing.containsKey( hashKey( key ) );
	}

	@Override
	public final int size()
	{
		return backing.size();
	}

	@Override
	public final Object remove( Object key )
	{
		synchronized( lock )
		{
		int i = 0;
		for( i = 0; i < slots.length; i++ )
		{
			if( key.equals( slots[ i ] ) )
			{
		// With the key found at i, the keys between cursor and i move one place along the ring
		// toward i, so the freed slot ends up at cursor, the next write position, and the order of
		// the rest is kept.
		if( i < cursor )
		{
			System.arraycopy( slots, 0, slots, 1, i );
			slots[ 0 ] = slots[ slots.length - 1 ];
			System.arraycopy( slots, cursor, slots, cursor + 1, slots.length - 1 - cursor );
		}
		else
		{
			System.arraycopy( slots, cursor, slots, cursor + 1, i - cursor );
		}
		slots[ cursor ] = null;
		break;
			}
		}
		// The backing entry is removed whether or not the key was found in the ring.
		return backing.remove( hashKey( key ) );
		}
	}

	@Override
	public final int capacity()
	{
		return capacity;
	}

	@Override
	public final void add( Object key )
	{
		synchronized( lock )
		{
		// The value is read first because remove drops it; an absent key is only passed to remove,
		// and any failure from put is ignored.
		Object data = containsKey( key ) ? get( key ) : null;
		remove( key );
		if( data != null )
		{
			try
			{
		put( key, data );
			}
			catch( Exception ignore )
			{
			}
		}
		}
	}

	@Override
	public final Enumeration keys()
	{
		return backing.keys();
	}

	@Override
	public final void clear()
	{
		synchronized( lock )
		{
		cursor = 0;
		for( int i = 0; i < slots.length; ++i )
		{
			slots[ i ] = null;
		}
		// Clears the backing map too, not just the ring.
		backing.clear();
		}
	}

	@Override
	public final Vector elements()
	{
		Vector killLits = new Vector();
		copyValuesTo( killLits );
		return killLits;
	}

	// Passes checked exceptions on without declaring them
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrowUnchecked( final Throwable thrown ) throws T
	{
		throw (T) thrown;
	}
}

/*
 * Implements a ByteMap whose values live in a BlobTable named after the cache, with the ordered
 * key list saved separately as an index named from the database and cache names. put buffers
 * values in pending, keyed by Integer, and writes them in one batch once pending reaches capacity
 * or on a forced flush; get checks pending before the table. A persistent cache creates its table
 * and loads the index at construction, while a non-persistent one starts by clearing its in-memory
 * state.
 */
package com.fenvovel.data.android;

import android.content.Context;

import com.fenvovel.app.android.boost.BoostPreferenceValues;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DatabaseProvider;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.trace.TraceLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SqliteDataCache
implements ByteMap
{
	private Context		context;

	private String			dbName;

	private boolean			persistent;

	private TraceLogger		trace;

	private Hashtable		pending;

	private Vector			keys;

	/**
	 * Stays 0 until ensureCapacity is called, so until then each put writes pending straight to
	 * the table.
	 */
	private int				capacity;

	private boolean			dirty;

	private boolean			indexDirty;

	private BlobTable		blobTable;

	private String			cacheName;

	private boolean			opened;

	private CapabilityQuery	handset;

	public SqliteDataCache( final CapabilityQuery handset, final DatabaseProvider database, final String cacheName, final boolean persistent, final TraceLogger trace )
	{
		try
		{
			this.context = database.getContext();
			this.dbName = database.getDatabaseName();
			this.handset = handset;
			this.cacheName = cacheName;
			this.trace = trace;
			this.persistent = persistent;

			// The table name is the cache name alone, while the index file name also carries the
			// database name.
			blobTable = new BlobTable( this.cacheName, database );

			pending = new Hashtable();
			keys = new Vector();

			if( persistent )
			{
				compact();
			}
			else
			{
				clear();
			}
		}
		catch( final Throwable ignore )
		{
		}
	}

	private synchronized void flush( final boolean force )
	{
		if( force || pending.size() >= capacity )
		{
			if( dirty )
			{
				// If the batch fails, pending and dirty are kept, so the next flush retries the
				// whole batch.
				if( !blobTable.putAll( pending ) )
				{
					return;
				}
				dirty = false;
			}
			pending.clear();
		}
	}

	@Override
	public final synchronized void clear()
	{
		// Non-persistent caches clear only the in-memory keys and pending values; the capability
		// case returns without clearing anything, not even the in-memory keys.
		if( !persistent )
		{
			pending.clear();
			keys.removeAllElements();
			return;
		}
		// Persistence is skipped when the handset reports capability 7 as 997
		if( handset != null && handset.queryCapability( 7 ) == 997 )
		{
			return;
		}
		blobTable.clearTable();
		pending.clear();
		keys.removeAllElements();
		BoostPreferenceValues.deleteStoredFile( context, dbName + "_" + cacheName + ".index" );
		dirty = true;
		indexDirty = true;
	}

	@Override
	public final void ensureCapacity( final int capacity )
	{
		this.capacity = capacity;
	}

	@Override
	public final boolean containsKey( final Integer key )
	{
		return keys.contains( key );
	}

	@Override
	public final synchronized byte[] put( final Integer key, final byte[] value )
	{
		if( value != null )
		{
			// Keys stay Integer and values byte[], the types BlobTable.putAll casts to; removing
			// then adding moves the key to the end of the list.
			pending.put( key, value );
			keys.remove( key );
			keys.add( key );
			dirty = true;
			indexDirty = true;
			flush( false );
		}
		return value;
	}

	@Override
	public final Enumeration keys()
	{
		return keys.elements();
	}

	@Override
	public final byte[] get( final Integer key )
	{
		byte[] value = null;
		if( !containsKey( key ) )
		{
			value = null;
		}
		else
		{
			value = (byte[]) pending.get( key );
			if( value == null )
			{
				// getBlob returns null when the row is missing or the read fails.
				value = blobTable.getBlob( key.intValue() );
			}
		}
		return value;
	}

	@Override
	public final synchronized Integer remove( final Integer key )
	{
		Integer value = null;
		if( !containsKey( key ) )
		{
			value = null;
		}
		else
		{
			keys.removeElement( key );
			pending.remove( key );
			// The row is deleted at once, even if the value was only pending.
			blobTable.deleteBlob( key.intValue() );
			dirty = true;
			indexDirty = true;
			value = key;
		}
		return value;
	}

	@Override
	public final void compact()
	{
		if( handset != null && handset.queryCapability( 7 ) == 997 )
		{
			return;
		}
		if( !persistent )
		{
			return;
		}
		if( !opened )
		{
			opened = true;
			// The table is created before the index is loaded, so later reads and writes find it.
			blobTable.createTable();
			keys = BoostPreferenceValues.loadIntVector( context, dbName + "_" + cacheName + ".index" );
			dirty = false;
			indexDirty = false;
		}
	}

	@Override
	public final int size()
	{
		return keys.size();
	}

	@Override
	public final synchronized void flush()
	{
		// Unlike compact and clear, this runs without the persistence or capability checks; the
		// index is saved only when the key list changed.
		if( indexDirty )
		{
			BoostPreferenceValues.saveIntVector( context, keys, dbName + "_" + cacheName + ".index" );
			indexDirty = false;
		}
		flush( true );
	}

	@Override
	public final void sync()
	{
		// Forces pending values into the table without saving the index.
		flush( true );
	}
}

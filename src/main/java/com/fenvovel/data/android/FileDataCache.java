/*
 * Implements a ByteMap that stores each value as its own file under a directory named from the
 * database and cache names, and keeps the ordered key list as a separate index. put buffers values
 * in pending by file name and writes them through CacheFile once pending reaches capacity, or on a
 * forced flush; get reads pending first, then the file. Persistent caches load the index through
 * compact at construction, and the public flush saves the index and writes out pending;
 * non-persistent caches start by clearing.
 */
package com.fenvovel.data.android;

import android.content.Context;

import com.fenvovel.app.android.boost.BoostPreferenceValues;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DatabaseProvider;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.trace.TraceLogger;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class FileDataCache
implements ByteMap
{
	private DatabaseProvider				dataSource;

	private Context		context;

	private boolean			persistent;

	private TraceLogger		trace;

	private Hashtable		pending;

	private Vector			keys;

	/**
	 * Stays 0 until ensureCapacity is called, and with 0 every put writes pending to files at
	 * once.
	 */
	private int				capacity;

	private boolean			dirty;

	private boolean			indexDirty;

	/**
	 * Replaced in the constructor by the provider's database name.
	 */
	private String			keyPrefix	= "FENVOVEL_CORE_RI";

	private String			cacheName;

	private boolean			opened;

	private CapabilityQuery	handset;

	public FileDataCache( final CapabilityQuery handset, final DatabaseProvider dataSource, final String cacheName, final boolean persistent, final TraceLogger trace )
	{
		this.dataSource = dataSource;
		this.context = this.dataSource.getContext();
		keyPrefix = this.dataSource.getDatabaseName();

		this.handset = handset;
		this.cacheName = cacheName;
		this.trace = trace;
		this.persistent = persistent;

		pending = new Hashtable();
		keys = new Vector();

		if( persistent )
		{
			// A persistent cache loads its stored index; a non-persistent one runs clear, which
			// with no keys yet deletes no value files but does delete the stored index.
			compact();
		}
		else
		{
			clear();
		}
	}

	private synchronized void flush( final boolean force )
	{
		// Passing this check empties pending even when nothing was dirty, so later gets read from
		// the files.
		if( force || pending.size() >= capacity )
		{
			if( dirty )
			{
				final Context context = this.context;
				for( final Iterator iter = pending.entrySet().iterator(); iter.hasNext(); )
				{
					final Map.Entry entry = (Map.Entry) iter.next();
					CacheFile.writeFile( context, (String) entry.getKey(), (byte[]) entry.getValue() );
				}
				dirty = false;
			}
			pending.clear();
		}
	}

	private String fileNameFor( final Integer key )
	{
		// For example, key 42 in cache c of database d becomes d_c/42.bin.
		return getDirName() + "/" + key + ".bin";
	}

	private String getDirName()
	{
		return keyPrefix + "_" + cacheName;
	}

	@Override
	public final synchronized void clear()
	{
		for( int i = keys.size() - 1; i >= 0; i-- )
		{
			final Integer key = (Integer) keys.elementAt( i );
			CacheFile.deleteFile( context, fileNameFor( key ) );
		}
		keys.removeAllElements();
		BoostPreferenceValues.deleteStoredFile( context, keyPrefix + "_" + cacheName + ".index" );

		pending.clear();

		dirty = true;
		indexDirty = true;
	}

	@Override
	public final void ensureCapacity( final int capacity )
	{
		this.capacity = capacity;
	}

	@Override
	public final synchronized boolean containsKey( final Integer key )
	{
		return keys.contains( key );
	}

	@Override
	public final synchronized byte[] put( final Integer key, final byte[] value )
	{
		if( value != null )
		{
			pending.put( fileNameFor( key ), value );
			// Removing then adding moves the key to the end, so keys stays in order of last put
			// with no duplicates; a null value is ignored and returned.
			keys.remove( key );
			keys.add( key );
			dirty = true;
			indexDirty = true;
			flush( false );
		}
		return value;
	}

	@Override
	public final synchronized Enumeration keys()
	{
		return keys.elements();
	}

	@Override
	public final synchronized byte[] get( final Integer key )
	{
		byte[] value = null;
		if( !containsKey( key ) )
		{
			value = null;
		}
		else
		{
			// Pending is checked first because its values may not be in a file yet.
			value = (byte[]) pending.get( fileNameFor( key ) );
			if( value == null )
			{
				value = CacheFile.readFile( context, fileNameFor( key ) );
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
			pending.remove( fileNameFor( key ) );
			CacheFile.deleteFile( context, fileNameFor( key ) );
			dirty = true;
			indexDirty = true;
			// Returns the key itself, not the old bytes.
			value = key;
		}
		return value;
	}

	@Override
	public final void compact()
	{
		// Persistence is skipped when the handset reports capability 7 as 997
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
			// opened makes the directory setup and index load run only once per instance.
			opened = true;
			final Context context = this.context;
			File fs_dir = new File( context.getFilesDir().getAbsolutePath() + "/" + getDirName() );
			if( !fs_dir.exists() )
			{
				fs_dir.mkdir();
			}
			// The loaded index replaces the in-memory key list.
			keys = BoostPreferenceValues.loadIntVector( context, keyPrefix + "_" + cacheName + ".index" );
			dirty = false;
			indexDirty = false;
		}
	}

	@Override
	public final synchronized int size()
	{
		return keys.size();
	}

	@Override
	public final synchronized void flush()
	{
		if( handset != null && handset.queryCapability( 7 ) == 997 )
		{
			return;
		}
		if( !persistent )
		{
			return;
		}
		if( indexDirty )
		{
			// The index is written only when the key list has changed since the last save.
			BoostPreferenceValues.saveIntVector( context, keys, keyPrefix + "_" + cacheName + ".index" );
			indexDirty = false;
		}
		flush( true );
	}

	@Override
	public final void sync()
	{
		// Forces pending values out without the persistence or capability checks and without
		// saving the index.
		flush( true );
	}
}

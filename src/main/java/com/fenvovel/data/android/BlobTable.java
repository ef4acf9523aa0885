/*
 * Stores byte arrays in one SQLite table, one row per integer id, using whatever database the
 * shared DatabaseProvider currently hands out. Each public method locks on that provider object,
 * so all tables built on the same provider take turns, and each waits briefly for the database
 * before using it. Errors are swallowed: putAll reports false, getBlob returns null, and the other
 * calls return quietly.
 */
package com.fenvovel.data.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvovel.framework.data.DatabaseProvider;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class BlobTable
{
	private String				tableName;

	private DatabaseProvider	dataSource;

	public BlobTable( final String tableName, final DatabaseProvider dataSource )
	{
		this.tableName = tableName;
		this.dataSource = dataSource;
	}

	// Waits up to five seconds for the database to become available
	private void waitForDatabase()
	{
		final long tick = System.currentTimeMillis();
		// Polls every 50 ms and gives up after five seconds, returning even if getDatabase() is
		// still null; the caller's next database call then throws inside its own try block.
		while( dataSource.getDatabase() == null && System.currentTimeMillis() - tick < 5000 )
		{
			try
			{
				Thread.sleep( 50 );
			}
			catch( InterruptedException ex )
			{
			}
		}
	}

	public final void createTable()
	{
		synchronized( dataSource )
		{
			waitForDatabase();
			try
			{
				// IF NOT EXISTS lets this run on every open without error; the table name is
				// joined into the SQL text, not bound as a parameter.
				dataSource.getDatabase().execSQL( "CREATE TABLE IF NOT EXISTS " + tableName + " (id INT PRIMARY KEY, data byte[])" );
			}
			catch( Exception ignore )
			{
			}
		}
	}

	public final boolean putAll( final Hashtable blobs )
	{
		synchronized( dataSource )
		{
			waitForDatabase();
			if( blobs.isEmpty() )
			{
				return true;
			}

			SQLiteStatement stmt = null;
			try
			{
				// One compiled statement is rebound for each entry, and INSERT OR REPLACE
				// overwrites a row whose id already exists. Keys must be Integer and values
				// byte[]; a bad cast or a failed insert returns false, with the earlier rows
				// already written.
				stmt = dataSource.getDatabase().compileStatement( "INSERT OR REPLACE INTO " + tableName + " VALUES(?, ?)" );
				for( final Iterator iter = blobs.entrySet().iterator(); iter.hasNext(); )
				{
					final Map.Entry entry = (Map.Entry) iter.next();
					stmt.bindLong( 1, ( (Integer) entry.getKey() ).intValue() );
					stmt.bindBlob( 2, (byte[]) entry.getValue() );
					stmt.executeInsert();
				}
			}
			catch( Exception ignore )
			{
				return false;
			}
			finally
			{
				if( stmt != null )
				{
					stmt.close();
				}
			}
			return true;
		}
	}

	public final byte[] getBlob( int blobId )
	{
		synchronized( dataSource )
		{
			waitForDatabase();

			Cursor cursor = null;
			try
			{
				cursor = dataSource.getDatabase().query( tableName, new String[] { "data" }, "id = ?", new String[] { "" + blobId }, null, null, null );
				// Only the data column is requested, so index 0 is the blob; a null cursor or no
				// matching row yields null.
				return cursor == null || !cursor.moveToFirst() ? null : cursor.getBlob( 0 );
			}
			catch( Exception ignore )
			{
				return null;
			}
			finally
			{
				if( cursor != null )
				{
					cursor.close();
				}
			}
		}
	}

	public final void clearTable()
	{
		synchronized( dataSource )
		{
			waitForDatabase();
			try
			{
				dataSource.getDatabase().delete( tableName, null, null );
			}
			catch( Exception ignore )
			{
			}
		}
	}

	public final void deleteBlob( int blobId )
	{
		synchronized( dataSource )
		{
			waitForDatabase();
			try
			{
				dataSource.getDatabase().delete( tableName, "id = ?", new String[] { "" + blobId } );
			}
			catch( Exception ignore )
			{
			}
		}
	}
}

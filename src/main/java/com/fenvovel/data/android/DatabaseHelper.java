/*
 * Base for a singleton that owns one SQLiteDatabase, opened from an Android Context as the
 * subclass's database name plus .db. Subclasses set the static instance and the context field;
 * openDatabase and closeDatabase manage the database field that getDatabase hands to callers.
 */
package com.fenvovel.data.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvovel.framework.data.DatabaseProvider;

public abstract class DatabaseHelper
	implements DatabaseProvider
{
	protected static DatabaseHelper	instance;

	public static DatabaseHelper getInstance()
	{
		return instance;
	}

	public Context				context;

	public SQLiteDatabase		database;

	@Override
	public abstract String getDatabaseName();

	@Override
	public final Context getContext()
	{
		return context;
	}

	@Override
	public final SQLiteDatabase getDatabase()
	{
		return database;
	}

	public final void openDatabase()
	{
		// An open handle is reused; a closed one is closed again quietly before reopening.
		if( database != null && database.isOpen() )
		{
			return;
		}
		if( database == null || !database.isOpen() )
		{
			try
			{
				if( database != null )
				{
					database.close();
				}
			}
			catch( Exception ex )
			{
			}
		}
		// Mode 0 opens the file private to the app, and the null factory selects the default
		// cursor factory.
		database = context.openOrCreateDatabase( getDatabaseName() + ".db", 0,
				null );
	}

	public final void closeDatabase()
	{
		if( database != null )
		{
			try
			{
				if( database != null )
				{
					database.close();
				}
			}
			catch( Exception ex )
			{
			}
			finally
			{
				try
				{
					SQLiteDatabase.releaseMemory();
				}
				catch( Exception ex )
				{
				}
				// Set to null in finally even if close throws, so the next openDatabase creates a
				// fresh handle.
				database = null;
			}
		}
	}
}

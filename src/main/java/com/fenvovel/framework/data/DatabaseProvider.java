package com.fenvovel.framework.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Provides access to the underlying database.
 */
public interface DatabaseProvider {

    /**
     * @return the name of this database
     */
    String getDatabaseName();

    /**
     * The Android Context associated with this database.
     */
    Context getContext();

    /**
     * @return the underlying SQLiteDatabase instance
     */
    SQLiteDatabase getDatabase();
}

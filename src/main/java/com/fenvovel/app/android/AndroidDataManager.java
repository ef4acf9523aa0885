package com.fenvovel.app.android;

import com.fenvovel.data.android.DatabaseHelper;

public final class AndroidDataManager extends DatabaseHelper {

    protected AndroidDataManager() {
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new AndroidDataManager();
        }

        return instance;
    }

    @Override
    public final String getDatabaseName() {
        return "FENVOVEL_6_1";
    }
}

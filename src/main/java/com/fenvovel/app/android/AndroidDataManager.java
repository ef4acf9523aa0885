package com.fenvovel.app.android;

import com.fenvovel.data.android.DatabaseHelper;

public final class AndroidDataManager extends DatabaseHelper {

    /**
     * The resource preloader service while it runs; only one preloader runs at a time.
     */
    public Object preloader;

    protected AndroidDataManager() {
    }

    public static AndroidDataManager getInstance() {
        if (instance == null) {
            instance = new AndroidDataManager();
        }

        return (AndroidDataManager) instance;
    }

    @Override
    public final String getDatabaseName() {
        return "FENVOVEL_6_1";
    }
}

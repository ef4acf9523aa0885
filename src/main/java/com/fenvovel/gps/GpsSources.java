package com.fenvovel.gps;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.gps.GpsProvider;

/**
 * The app's GPS sources: the provider chosen by map setting 1001 (AppContext.getGpsSource; the
 * Android reader by default). The start hands it to the GPS service right after starting it.
 */
public final class GpsSources {
    private static GpsSources instance;

    public static synchronized GpsSources getInstance() {
        if (instance == null) {
            instance = new GpsSources();
        }
        return instance;
    }

    /** The chosen provider (read again each time, as ServiceProvider.resetGpsSource may drop it). */
    public GpsProvider getProvider() {
        return AppContext.getInstance().getGpsSource();
    }
}

package com.fenvovel.gps;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.gps.GpsSessionFactory;
import com.fenvovel.framework.thread.TaskScheduler;

/**
 * Process-wide factory holding at most one GpsOffsetCorrector at a time.
 */
public final class GpsManagerProvider implements GpsSessionFactory {
    private static volatile GpsSessionFactory instance = null;
    private static Object classLock = new Object();

    private volatile GpsSession gpsManager;
    private Object instanceLock = new Object();

    /**
     * Double-checked lazy creation; the lock is taken only while no instance exists.
     */
    public static GpsSessionFactory getInstance() {
        if (instance == null) {
            synchronized (classLock) {
                if (instance == null) {
                    instance = new GpsManagerProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public final GpsSession createSession(CommManager commService, ConnectionInfo connectionInfo,
                                          DataFactory dataStore, GpsService gpsListener,
                                          TaskScheduler threadManager) {
        // Only the first call's arguments build the session; later calls return it and ignore
        // their arguments.
        if (gpsManager == null) {
            synchronized (instanceLock) {
                if (gpsManager == null) {
                    gpsManager = new GpsOffsetCorrector(commService, connectionInfo, dataStore, gpsListener, threadManager);
                }
            }
        }
        return gpsManager;
    }

    @Override
    public final void reset() {
        // Clears both, so the next calls build a new factory and a new session.
        instance = null;
        gpsManager = null;
    }
}

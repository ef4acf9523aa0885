/*
 * Hands out one process-wide factory and, through it, one GpsOffsetCorrector session. Both are
 * created lazily with double-checked locking on volatile fields. The first createSession call
 * fixes the session's collaborators; later calls return the same session and ignore their
 * arguments. reset drops both references, so the next getInstance and createSession calls build
 * new objects.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.gps.GpsSessionFactory;
import com.fenvovel.framework.thread.TaskScheduler;

public final class GpsManagerProvider implements GpsSessionFactory {
    private static volatile GpsSessionFactory instance = null;
    private static Object classLock = new Object();

    private volatile GpsSession gpsManager;
    private Object instanceLock = new Object();

    public static GpsSessionFactory getInstance() {
        // Reads the volatile field once into a local so the fast path costs a single read; the
        // second check under classLock keeps two racing threads from both constructing a factory.
        GpsSessionFactory result = instance;
        if (result == null) {
            synchronized (classLock) {
                result = instance;
                if (result == null) {
                    result = new GpsManagerProvider();
                    instance = result;
                }
            }
        }
        return result;
    }

    @Override
    public final GpsSession createSession(CommManager commService, ConnectionInfo connectionInfo,
                                          DataFactory dataStore, GpsService gpsListener,
                                          TaskScheduler threadManager) {
        // Same pattern as getInstance, guarded by a per-factory lock.
        GpsSession result = gpsManager;
        if (result == null) {
            synchronized (instanceLock) {
                result = gpsManager;
                if (result == null) {
                    result = new GpsOffsetCorrector(commService, connectionInfo, dataStore, gpsListener, threadManager);
                    gpsManager = result;
                }
            }
        }
        return result;
    }

    @Override
    public final void reset() {
        // Only the references are cleared; nothing is stopped or unregistered here.
        instance = null;
        gpsManager = null;
    }
}

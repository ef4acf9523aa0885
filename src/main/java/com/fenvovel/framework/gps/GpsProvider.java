/*
 * Base class for GPS providers. It creates the platform GpsService lazily on the first getService
 * call and caches it in a volatile field guarded by lock. It then reads fixes back from that
 * service: getLastFix asks it for one fix through countSatellites and returns null until
 * getService has run. createFix and createDefaultFix build GpsFix2 records, while subclasses
 * supply createService and stop.
 */
package com.fenvovel.framework.gps;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.gps.GpsFix2;

/**
 * Abstract base class for GPS providers.
 * Subclasses implement platform-specific service creation.
 */
public abstract class GpsProvider {

    /** Synchronization lock **/
    public Object lock;

    /**
     * Cached service
     **/
    public volatile GpsService service;

    /**
     * Create the platform-specific GPS service.
     */
    protected abstract GpsService createService(
            final ThreadManager tm,
            final BitOps bitOps,
            final TaskScheduler scheduler,
            final PhoneStateHandler phoneState,
            final CapabilityQuery caps,
            final TraceLogger trace,
            final Account account);

    /**
     * Stop and cleanup the GPS provider.
     */
    public abstract void stop();

    /**
     * Only the timestamp, position, accuracy and bitOps arguments reach the GpsFix2.
     */
    public GpsData createFix(
            final long timestamp,
            final int lat,
            final int lon,
            final int alt,
            final int speedKph,
            final int heading,
            final int accuracy,
            final BitOps bitOps) {
        // altitude, speed and heading are not passed on
        final GpsData o = new GpsFix2(
                timestamp,
                lat,
                lon,
                0,
                0,
                0,
                accuracy,
                bitOps);
        return o;
    }

    /**
     * getLastFix uses this fix as the empty record the service fills in.
     */
    public GpsData createDefaultFix() {
        return new GpsFix2();
    }

    /**
     * The newest fix the service holds, or null while it has none.
     */
    public GpsData getLastFix() {
        // A fresh default fix is allocated on every call, even when the service is null.
        final GpsData[] fixes = { createDefaultFix() };
        // The fix counts as read only when countSatellites reports exactly one, for the single
        // requested entry; any other count yields null.
        return (service != null && service.countSatellites(1, fixes) == 1) ? fixes[0] : null;
    }

    public GpsData getLastLocation() {
        return getLastFix();
    }

    /**
     * getService synchronizes on this lock, so it must exist before any service is created.
     */
    public GpsProvider() {
        lock = new Object();
    }

    /**
     * Get or create the cached GPS service.
     */
    public GpsService getService(
            final ThreadManager tm,
            final BitOps bitOps,
            final GpsContext gpsContext) {
        // Double-checked locking on the volatile field: callers that find a service skip the lock,
        // and the recheck inside stops two threads from both creating one.
        if (service == null) {
            synchronized (lock) {
                if (service == null) {
                    // createService runs again on a later call if it returned null.
                    service = createService(
                            tm,
                            bitOps,
                            gpsContext.getExecutor(),
                            gpsContext.getHandset(),
                            gpsContext.getDevice(),
                            gpsContext.getTrace(),
                            gpsContext.getCurrentAccount());
                }
            }
        }
        return service;
    }
}

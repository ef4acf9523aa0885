/*
 * Feeds generated fixes to the polling loop. With no route it repeats the configured base
 * position. With a RouteProgress it reports the current position unchanged for the first five
 * ticks; after that, each tick reports the current position and then advances the route by speed /
 * 10 to read the next one. Every fix is stamped with the current time in tens of milliseconds and
 * marked corrected through setActive, so GpsOffsetCorrector leaves it unshifted.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.trace.TraceLogger;

public final class SimulatedGpsProvider extends BaseGpsSource {
    private RouteProgress route;

    /**
     * Passed in setFix's altitude slot on moving ticks and compared with the route position's
     * threshold.
     */
    private int speed = 270;
    /**
     * Current generated position; configure resets it together with the base position.
     */
    private int latitude = 3737453;
    private int longitude = -12199983;
    private int baseLatitude = 3737453;
    private int baseLongitude = -12199983;
    private int routeTicks = 0;
    private boolean moving = false;
    private boolean fixed = false;
    private int intervalMs = 10000;

    private int accuracy = 15;
    private int defaultIntervalMs;
    private int unusedCount;
    private int defaultAccuracy;
    private int firstIndex;
    private int secondIndex;
    private long lastTime;
    private boolean unusedFlag;

    protected SimulatedGpsProvider(ThreadManager threadManager, BitOps bitOps,
                                   TaskScheduler scheduler, PhoneStateHandler handset,
                                   CapabilityQuery capabilities, TraceLogger tracer, Account account) {
        super((byte) 8, threadManager, bitOps, scheduler, handset, capabilities, tracer, account);

        defaultIntervalMs = 10000;
        unusedCount = 0;
        defaultAccuracy = 15;
        firstIndex = -1;
        secondIndex = -1;
        lastTime = -1L;
        unusedFlag = false;

        // A polling task is queued on the given threadManager at construction; start separately
        // resets the jobs on worker.
        threadManager.addJob(new GpsPollingTask(this));
    }

    @Override
    public final void configure(int latitude, int longitude) {
        // Moves both the current and the base position, so the next tick without a route reports
        // exactly these coordinates.
        this.latitude = this.baseLatitude = latitude;
        this.longitude = this.baseLongitude = longitude;
    }

    @Override
    public final void setNavListener(RouteProgress routeProgress) {
        this.route = routeProgress;
    }

    @Override
    protected final boolean acceptPoint(GpsData gpsData) {
        // Uses the same division by 10 that StringGpsProvider applies to parsed timestamps.
        long time = System.currentTimeMillis() / 10L;

        if (route == null) {
            latitude = baseLatitude;
            longitude = baseLongitude;
            gpsData.setFix(time, latitude, longitude, 0, 0, 0, 15, dataStore);
            // Quality 4 is set here and on moving ticks, but not on arrival or warm-up ticks;
            // those keep whatever quality the reused fix already had.
            gpsData.setQuality((byte) 4);
        } else {
            try {
                if (route.isArrived()) {
                    gpsData.setFix(time, latitude, longitude, 0, 0, 0, 15, dataStore);
                } else {
                    // The first five route ticks (routeTicks 0 to 4) report the current position
                    // without moving; routeTicks is only ever incremented.
                    if (routeTicks < 5) {
                        gpsData.setFix(time, latitude, longitude, 0, 0, 0, 15, dataStore);
                    } else {
                        int index = route.getIndex();
                        int offset = route.getOffset();
                        int duration = route.getDuration();
                        int routeSpeed = route.getSpeed();

                        // status goes into setFix's heading slot, and it is kept in lastStatus
                        // only when speed exceeds the route position's threshold.
                        int status = dataStore.angleBetween(index, offset, duration, routeSpeed);

                        gpsData.setFix(time, latitude, longitude, speed, status, 0, 15, dataStore);
                        gpsData.setQuality((byte) 4);

                        int distance = speed / 10;
                        // Advances the route by speed / 10 (27 with the default 270) past its
                        // current length; the fix just reported holds the position from before the
                        // advance, and the new position is read for the next tick.
                        route.isValidIndex(route.getLength() + distance);

                        GpsData position = route.getPosition();
                        latitude = position.getLatitude();
                        longitude = position.getLongitude();

                        if (speed > position.getThreshold()) {
                            lastStatus = status;
                        }
                    }
                    routeTicks++;
                }
            } catch (Throwable ex) {
                // Any route failure drops the route, so later ticks fall back to the base
                // position.
                route = null;
            }
        }

        gpsData.setActive(true);
        return true;
    }

    @Override
    public final void start() {
        // Stopping all jobs first keeps a restart from leaving two polling loops running on the
        // worker.
        worker.stopAll();
        worker.addJob(new GpsPollingTask(this));
        super.start();
    }

    @Override
    public final void stop() {
        worker.stopAll();
        super.stop();
    }
}

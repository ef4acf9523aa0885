/*
 * Shifts fixes by a latitude/longitude offset fetched from a server, but only for positions that
 * classifyZone places in zone 2. The offset pair starts at Integer.MIN_VALUE. updateSatellites
 * sends a request for the first fix, then blocks on lock for up to 30 seconds until
 * enqueue(RequestInfo, boolean) stores the reply's first two longs and notifies; if no offset
 * arrives it falls back to a fixed pair. Once an offset exists, each uncorrected fix is shifted
 * and marked corrected. onDue samples a fix from the GpsService and requests a fresh offset, and
 * getInterval reports the current period.
 */
package com.fenvovel.gps;

import com.fenvovel.app.android.uscc.UsccEntry;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.gps.GpsSession;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.thread.TaskScheduler;

public final class GpsOffsetCorrector implements GpsSession {
    /**
     * Shared by all instances and returned by getInterval; onDue raises it from 5000 to 150000
     * after the first valid sample.
     */
    private static long timeoutMs = 5000L;
    private static int instanceCount = 0;

    private CommManager commService;
    private ConnectionInfo commListener;
    private DataFactory dataStore;
    private GpsService gpsListener;
    private TaskScheduler threadManager;

    private Object lock = new Object();
    /**
     * Integer.MIN_VALUE in both fields means no offset yet; the pair is written and read under
     * lock.
     */
    private int offsetLatitude = Integer.MIN_VALUE;
    private int offsetLongitude = Integer.MIN_VALUE;
    private long lastTime = -1L;

    protected GpsOffsetCorrector(CommManager commService, ConnectionInfo commListener,
                                 DataFactory dataStore, GpsService gpsListener, TaskScheduler threadManager) {
        this.commService = commService;
        this.commListener = commListener;
        this.dataStore = dataStore;
        this.gpsListener = gpsListener;
        this.threadManager = threadManager;
        if (this.threadManager != null) {
            this.threadManager.addTask(this);
        }
    }

    private void sendCorrectionRequest(int latitude, int longitude, long timestamp) {
        // Positions outside zone 2 send nothing, so no offset reply arrives for them.
        if (2 != UsccEntry.classifyZone(latitude, longitude)) {
            return;
        }
        DataBuffer buffer = dataStore.getBuffer();
        // The payload is three longs in order: latitude, longitude and timestamp.
        buffer.writeLong((long) latitude);
        buffer.writeLong((long) longitude);
        buffer.writeLong(timestamp);
        byte[] payload = buffer.toByteArray();
        if (commService != null && commListener != null) {
            // Uses request type 0 and a 30000 ms timeout; enqueue(RequestInfo, boolean) parses the
            // reply payload into the offsets.
            commService.sendRequest(0, payload, this, commListener, 30000L, false, null, (byte) 0);
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void handle(byte d1, byte d2, ModuleNotifier notifier) {
    }

    @Override
    public final void updateSatellites(int count, GpsData[] satellites) {
        // An empty batch does nothing, and the zone is judged from the first fix only; later fixes
        // in the batch are shifted even if they lie elsewhere.
        if (count <= 0 || satellites == null || satellites.length == 0) {
            return;
        }
        if (2 != UsccEntry.classifyZone(satellites[0].getLatitude(), satellites[0].getLongitude())) {
            return;
        }

        if (Integer.MIN_VALUE == offsetLatitude && Integer.MIN_VALUE == offsetLongitude) {
            GpsData first = satellites[0];
            // A request is sent only for a valid first fix that is not yet corrected; otherwise
            // the method falls through and returns below if no offset exists.
            if (first.isValid() && !first.isCorrected()) {
                sendCorrectionRequest(first.getLatitude(), first.getLongitude(), first.getTimestamp());
                synchronized (lock) {
                    try {
                        // Rechecked under the lock: if the reply landed between the send and this
                        // point, the wait is skipped instead of lasting the full 30 seconds.
                        if (offsetLatitude == Integer.MIN_VALUE && offsetLongitude == Integer.MIN_VALUE) {
                            // Blocks the caller's thread for up to 30000 ms; the notify in enqueue
                            // ends the wait early.
                            lock.wait(30000L);
                        }
                    } catch (Exception ex) {
                    }
                    // No answer from the server: fall back to the default offset
                    if (offsetLatitude == Integer.MIN_VALUE && offsetLongitude == Integer.MIN_VALUE) {
                        offsetLatitude = -194;
                        offsetLongitude = 455;
                    }
                }
            }
        }

        synchronized (lock) {
            // Reached with no offset when the first fix was invalid or already corrected; the
            // batch is then left untouched.
            if (Integer.MIN_VALUE == offsetLatitude && Integer.MIN_VALUE == offsetLongitude) {
                return;
            }
        }

        int i = 0;
        // Bounded by both count and array length, so a count larger than the array stops at the
        // array's end.
        while (i < count && i < satellites.length) {
            GpsData gps = satellites[i];
            // setActive marks the fix as corrected, which isCorrected reports, so a fix is never
            // offset twice.
            if (!gps.isCorrected()) {
                gps.setActive(true);
                // Both halves are read under the lock so they come from the same reply.
                synchronized (lock) {
                    // Example with the fallback pair: latitude 3737453 becomes 3737259 and
                    // longitude -12199983 becomes -12199528.
                    gps.setLatitude(gps.getLatitude() + offsetLatitude);
                    gps.setLongitude(gps.getLongitude() + offsetLongitude);
                }
            }
            i++;
        }
    }

    @Override
    public final void enqueue(RequestInfo requestInfo) {
    }

    @Override
    public final void enqueue(RequestInfo requestInfo, boolean flag) {
        // The reply is wrapped from offset 0 and must hold at least two longs; a shorter reply
        // leaves the offsets unchanged and a waiting thread runs until its timeout.
        DataBuffer buffer = dataStore.wrap(requestInfo.getPayload(), 0);
        if (buffer == null || buffer.longCount() < 2) {
            return;
        }
        try {
            synchronized (lock) {
                // Each long is narrowed to int; a failed read is swallowed, and the notify below
                // still runs.
                offsetLatitude = (int) buffer.readLong(0);
                offsetLongitude = (int) buffer.readLong(1);
            }
        } catch (Exception ex) {
        }
        synchronized (lock) {
            // notify wakes at most one thread waiting in updateSatellites; any other waiter keeps
            // waiting until its own timeout.
            lock.notify();
        }
    }

    @Override
    public final void setLastRun(long t) {
        this.lastTime = t;
    }

    @Override
    public final void dequeue(RequestInfo requestInfo) {
    }

    @Override
    public final void onDue(long t) {
        // A new GpsFix2 starts invalid, so the request below is sent only if countSatellites made
        // the probe valid, for example through setFix.
        GpsData probe = new GpsFix2();
        gpsListener.countSatellites(1, new GpsData[]{probe});
        if (probe == null || !probe.isValid()) {
            return;
        }
        // Because timeoutMs is static, every instance reports a 150000 ms interval from the first
        // valid sample on.
        timeoutMs = 150000L;
        sendCorrectionRequest(probe.getLatitude(), probe.getLongitude(), probe.getTimestamp());
    }

    @Override
    public final long getLastRun() {
        return lastTime;
    }

    @Override
    public final long getInterval() {
        return timeoutMs;
    }
}

/*
 * Schedules repeated cell-location requests to a server on a TaskScheduler until a usable fix
 * exists or the attempts run out. configure must run first: it stores the listener and scheduler,
 * reads limits from the route's LocalizedStrings, turns seconds into milliseconds, and may pass a
 * still-fresh cached fix from map record 1023 to the listener. start then queues this task and
 * resets the attempt count. Each onDue asks the listener for a fix: a type-0 fix ends the task, a
 * fresh type-1 fix skips the round, and otherwise a server request is sent, at most once per 20 s.
 */
package com.fenvovel.location.impl;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.location.LocationFix;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.LocalizedStrings;

public final class CellLocationScheduler implements Schedulable {
    /**
     * Requests counted so far; start resets it and onDue removes the task once it reaches
     * maxAttempts.
     */
    private int attemptCount;
    /**
     * Starts at 0, so the first due call always passes the 20 s throttle check.
     */
    private long lastRequestTime;
    /**
     * Reported as the last run: -1 when there is no first wait, otherwise the time the first run
     * is pushed to.
     */
    private long nextTime;
    /**
     * Retry count plus one; configure makes it at least 1.
     */
    private int maxAttempts;
    private int firstWaitTime;
    private int retryInterval;
    private boolean countAttempts;
    private boolean enabled;
    private LocationProviderImpl listener;
    /**
     * Milliseconds a fix counts as fresh; 60 000 unless configured.
     */
    private int liveTime;
    private TaskScheduler taskQueue;

    /**
     * Minimum gap between two server requests, enforced in onDue whatever getInterval returns.
     */
    private static int requestIntervalMs;

    static {
        requestIntervalMs = 20 * 1000;
    }

    protected CellLocationScheduler() {
        maxAttempts = 0;
        firstWaitTime = 0;
        retryInterval = 0;
        liveTime = 0;
        attemptCount = 0;
        countAttempts = true;
        enabled = true;
    }

    /**
     * Does nothing when configuration disabled the scheduler; otherwise attemptCount is reset even
     * if the task is already queued, so a second start grants a fresh set of attempts.
     */
    public final void start() {
        if (enabled) {
            if (!taskQueue.getTasks().contains(this)) {
                taskQueue.addTask(this);
                if (firstWaitTime <= 0) {
                    nextTime = -1;
                } else {
                    nextTime = System.currentTimeMillis() + firstWaitTime;
                }
            }
            attemptCount = 0;
        }
    }

    public final void configure(final LocationProviderImpl listener, final TaskScheduler scheduler,
        final GpsProvider gps) {
        this.listener = listener;
        taskQueue = scheduler;

        final LocalizedStrings config = ServerProxyRegistry.getInstance().getRoute();
        if (config != null) {
            final int enable = config.lookupInt("CELL_LOCATION_ENABLE");
            // Only -1 and 1 enable requests; any other value disables start.
            enabled = (enable == -1 || enable == 1);
            // The key counts retries, so one is added for the first request: 2 gives 3 attempts.
            maxAttempts = config.lookupInt("CELL_LOCATION_RETRY_TIMES") + 1;
            firstWaitTime = config.lookupInt("CELL_LOCATION_FIRST_WAITTIME");
            retryInterval = config.lookupInt("CELL_LOCATION_RETRY_INTERVAL");
            liveTime = config.lookupInt("CELL_LOCATION_LIVE_TIME");
        }
        // With no usable count, exactly one attempt is made and the retry interval drops to the
        // 100 ms default below.
        if (maxAttempts <= 0) {
            retryInterval = 0;
            maxAttempts = 1;
        }
        // Configured times are in seconds: 5 becomes 5000 ms.
        if (firstWaitTime > 0) {
            firstWaitTime *= 1000;
        }
        if (retryInterval > 0) {
            retryInterval *= 1000;
        } else {
            retryInterval = 100;
        }
        if (liveTime <= 0) {
            liveTime = 1000 * 60;
        } else {
            liveTime *= 1000;
        }
        // The cached fix is used only if its stored time (10 ms units) plus liveTime is still
        // ahead of now; its timestamp is then moved to now, e.g. 123456789 ms is stored as
        // 12345678, before the listener gets it.
        if (ServerProxyRegistry.getInstance().getMap() != null) {
            final DataBuffer b = ServerProxyRegistry.getInstance().getMap().getRecord(1023);
            if (b != null) {
                final CachedFix fix = CachedFix.create(0).fromData(b, gps);
                // the cached time is stored in units of 10 ms
                if (fix.position != null && fix.position.getTimestamp() * 10L + liveTime > System.currentTimeMillis()) {
                    final long now = System.currentTimeMillis();
                    fix.position.setTimestamp(now / 10L);
                    listener.onFixReceived(fix);
                }
            }
        }
    }

    public final void setCountAttempts(final boolean value) {
        countAttempts = value;
    }

    @Override
    public final long getLastRun() {
        return nextTime;
    }

    @Override
    public final long getInterval() {
        // 45 s once attempts are used up; while attempts remain, retryInterval, except that values
        // outside 1..90 000 ms fall back to 45 s, e.g. 120 000 becomes 45 000.
        int interval = 45 * 1000;
        if (attemptCount < maxAttempts) {
            interval = retryInterval;
            if (retryInterval <= 0 || retryInterval > 90 * 1000) {
                interval = 45 * 1000;
            }
        }
        return interval;
    }

    @Override
    public final void onDue(final long time) {
        // A type-0 fix stops the task; a type-1 fix whose timestamp times 10 plus liveTime is
        // still in the future skips this round without counting an attempt.
        final LocationFix fix = listener.getLocationWithin(15000, 15000);
        if (fix != null) {
            if (fix.getType() == 0) {
                taskQueue.removeTask(this);
                return;
            }
            if (fix.getType() == 1) {
                if (fix.getPosition() != null && fix.getPosition().getTimestamp() * 10L + liveTime > System.currentTimeMillis()) {
                    return;
                }
            }
        }
        if (attemptCount < maxAttempts) {
            // Due calls inside the 20 s window do nothing and count nothing: with a 5 s interval,
            // roughly every fourth call sends a request.
            if (System.currentTimeMillis() - lastRequestTime >= requestIntervalMs) {
                // With counting off, only the first request counts, so with maxAttempts of 2 or
                // more the limit is never reached and only a fix ends the task.
                if (countAttempts || attemptCount == 0) {
                    ++attemptCount;
                }
                lastRequestTime = System.currentTimeMillis();
                listener.requestFromServer(0);
            }
        } else {
            // Attempts are exhausted; start must be called again to re-queue.
            taskQueue.removeTask(this);
        }
    }

    @Override
    public final void setLastRun(final long time) {
        // Writes nextTime, the same field getLastRun returns.
        nextTime = time;
    }
}

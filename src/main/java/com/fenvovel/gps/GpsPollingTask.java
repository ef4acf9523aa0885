/*
 * Runs the polling loop for a BaseGpsSource. Each cycle asks the owner to fill one reused GpsFix2
 * through acceptPoint; under the owner's lock, the fix is published only if its timestamp is newer
 * than the last one published. Cycles are paced to start about intervalMs apart by waiting on a
 * private lock. stop notifies that lock, so the loop exits without finishing its sleep.
 */
package com.fenvovel.gps;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.thread.Task;

public final class GpsPollingTask implements Task {
    private Object lock = new Object();
    private boolean stopRequested = false;
    private boolean running = false;
    private long intervalMs;
    private long lastFixTime = -1L;
    private BaseGpsSource owner;

    public GpsPollingTask(BaseGpsSource source) {
        this(source, 1000L);
    }

    private GpsPollingTask(BaseGpsSource source, long interval) {
        intervalMs = 1000L;
        owner = source;
    }

    @Override
    public final void stop() {
        // The flag is set before the notify, and the wait below rechecks it while holding the same
        // lock, so a stop that arrives between the check and the wait still wakes the loop.
        stopRequested = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run(int flags) {
        running = true;
        // One object is reused every cycle, so publishPoint receives the same GpsFix2 each time.
        GpsData fixData = new GpsFix2();

        while (!stopRequested) {
            try {
                long wakeTime = System.currentTimeMillis();

                if (owner.acceptPoint(fixData)) {
                    synchronized (owner.lock) {
                        // Only strictly newer timestamps pass; a repeated or older fix from
                        // acceptPoint is dropped.
                        if (fixData.getTimestamp() > lastFixTime) {
                            lastFixTime = fixData.getTimestamp();
                            owner.publishPoint(fixData);
                        }
                    }
                }

                // The wait subtracts the work time: 300 ms of work leaves a 700 ms wait, and 1000
                // ms or more of work skips the wait.
                long elapsed = System.currentTimeMillis() - wakeTime;
                long sleepMs = 0L;
                if (elapsed < intervalMs) {
                    sleepMs = intervalMs - elapsed;
                }

                if (sleepMs > 0L) {
                    synchronized (lock) {
                        try {
                            if (!stopRequested) {
                                lock.wait(sleepMs);
                            }
                        } catch (Throwable ex) {
                        }
                    }
                }
            } catch (Throwable ex) {
                // A failing cycle is printed and followed by a full-interval wait, so a repeating
                // error does not loop without pause.
                ex.printStackTrace();
                synchronized (lock) {
                    try {
                        if (!stopRequested) {
                            lock.wait(intervalMs);
                        }
                    } catch (Throwable waitEx) {
                    }
                }
            }
        }

        // running stays true until the loop ends, so isRunning reports true between stop and exit.
        running = false;
    }

    @Override
    public final boolean isStopped() {
        return stopRequested;
    }
}

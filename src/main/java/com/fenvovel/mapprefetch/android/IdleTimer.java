/*
 * Runs on its own thread until MapPrefetchBinder's idleDeadline passes, then clears the service's
 * communication manager if both it and the map communicator exist. Calling cancel first stops it
 * without clearing anything.
 */
package com.fenvovel.mapprefetch.android;

final class IdleTimer
        implements Runnable {
    private MapPrefetchBinder owner;
    private Object lock;
    private boolean cancelled;

    IdleTimer(MapPrefetchBinder owner) {
        this.owner = owner;
        lock = new Object();
    }

    public final void cancel() {
        cancelled = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public final void run() {
        try {
            // Waiting in 500 ms slices lets a notify from cancel end the wait early.
            while (!cancelled && System.currentTimeMillis() < owner.idleDeadline) {
                synchronized (lock) {
                    lock.wait(500L);
                }
            }
            if ((!cancelled) && (owner.service.mapCommunicator != null)
                    && owner.service.commManager != null) {
                owner.service.commManager.clear();
            }
        } catch (Exception localException) {
        }
    }
}

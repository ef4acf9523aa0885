/*
 * Base task whose stop sets the public running flag and wakes one thread waiting on lock.
 * isStopped reports that flag, isRunning always returns false, and notifyWaiters wakes one waiter
 * without changing state.
 */
package com.fenvovel.sdk;

import com.fenvovel.framework.thread.Task;

public abstract class AbstractWaitableTask implements Task {
    public volatile boolean running = false;
    public Object lock = new Object();
    private volatile boolean stopped = false;
    @Override
    public final boolean isRunning() { return false; }
    @Override
    public final boolean isStopped() { return running; }
    @Override
    public void stop() {
        synchronized (lock) {
            running = true;
            lock.notify();
        }
    }
    public final void notifyWaiters() {
        synchronized (lock) {
            lock.notify();
        }
    }
}

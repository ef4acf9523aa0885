package com.fenvovel.framework.handset;

import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;

/**
 * A watchdog registered with a TaskScheduler. When the scheduler reports a
 * run while the watchdog is not suspended and in mode 0, it calls
 * onSuspendChange(true).
 *
 * Depends on a CapabilityQuery for device capabilities and a TaskScheduler
 * for execution.
 */
public class IdleWatchdog implements Schedulable {
    // Interval returned to the scheduler.
    public long timeoutMillis = 15000L;
    // Device capability queries.
    public CapabilityQuery capabilities;
    // Value stored by setLastRun and returned by getLastRun.
    public long lastActivity = -1;
    // Indicates whether the watchdog is currently suspended.
    public boolean suspended;
    /**
     * Operating mode; mode 0 allows the suspend notification.
     */
    public int mode;

    /**
     * Backing timer/scheduler for this watchdog.
     */
    public TaskScheduler timer;

    /**
     * Constructs a watchdog in the given operating mode.
     *
     * @param provider service provider for device and executor services
     * @param mode     initial operating mode
     */
    public IdleWatchdog(ServiceProvider provider, int mode) {
        // Mode and services are set before the watchdog registers itself below, so the executor
        // receives a fully initialized task.
        this.mode = mode;
        this.timer = provider.getExecutor();
        this.capabilities = provider.getDevice();
        // Register with the executor immediately
        this.timer.addTask(this);
    }

    /**
     * Updates the operating mode at runtime.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Called with true from onDue when not suspended and in mode 0.
     * Empty by default; subclasses can override.
     */
    public void onSuspendChange(boolean isSuspended) {
    }

    // ---- Schedulable contract -------------------------------------------------
    @Override
    public long getInterval() {
        // 15000 ms by default; the field is public and can be changed after registration.
        return timeoutMillis;
    }

    @Override
    public void setLastRun(long timestamp) {
        this.lastActivity = timestamp;
    }

    @Override
    public long getLastRun() {
        // Returns -1 until setLastRun is first called.
        return lastActivity;

    }

    /**
     * The timestamp is not stored; lastActivity changes only through setLastRun.
     */
    @Override
    public void onDue(long timestamp) {
        // If not suspended and in mode 0, signal suspension.
        if (!suspended && mode == 0) {
            // The suspended flag is not changed here, so the notification repeats on every run
            // until setSuspended(true) or a nonzero mode.
            onSuspendChange(true);
        }
    }

    /**
     * The argument becomes the new flag; true blocks the notification in onDue.
     */
    public void setSuspended(boolean previous) {
        suspended = previous;
    }
}

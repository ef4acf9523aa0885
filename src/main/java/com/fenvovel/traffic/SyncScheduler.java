package com.fenvovel.traffic;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.serverproxy.OptionProxy;

/**
 * Schedules a sync of traffic incidents
 * 
 * 
 */
public final class SyncScheduler implements Schedulable {
	private static SyncScheduler instance;
	OptionProxy service;
	private long intervalMs = 3000;
	private long lastSyncTime = -1;

	private SyncScheduler() {
	}

	public static SyncScheduler getInstance() {
		if (instance == null)
			instance = new SyncScheduler();
		return instance;
	}

	/**
	 * Force a re-registration by unregistering and re-registering
	 */
	public final void reregister() {
		lastSyncTime = -1;
		BaseApplication.getInstance().getExecutor().removeTask(this);
		BaseApplication.getInstance().getExecutor().addTask(this);
	}

	/**
	 * Set the next time it can be checked
	 * 
	 * @param timestamp
	 *            -- a timestamp value
	 */
	@Override
	public final void setLastRun(long timestamp) {
		lastSyncTime = timestamp;
	}

	/**
	 * Sets the timestamp the last time it was run
	 * 
	 * @param timestamp
	 *            -- a timestamp value
	 * 
	 * @see Schedulable#onDue
	 */
	@Override
	public final void onDue(long timestamp) {
		// Unregister once the sync service is no longer available
		if (service != null && !service.isAvailable())
			BaseApplication.getInstance().getExecutor().removeTask(this);
	}

	/** @see Schedulable#getLastRun */
	@Override
	public final long getLastRun() {
		return lastSyncTime;
	}

	/** @see Schedulable#getInterval */
	@Override
	public final long getInterval() {
		return intervalMs;
	}
}

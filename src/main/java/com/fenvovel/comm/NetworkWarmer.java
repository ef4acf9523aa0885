package com.fenvovel.comm;

import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.Task;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.LocalizedStrings;

/**
 * Maintains the warm up request scheduler.
 *
 */
public final class NetworkWarmer implements Schedulable {
	
	// singleton instance
	private static NetworkWarmer instance = new NetworkWarmer();
	
	// base interval in millisecond
	private long baseInterval = 1000;
	
	// current cycle interval
	private int currentInterval = 500; // millisecond
	
	// maximum interval value.
	private int maxInterval = 2000;
	
	// the warm request duration, millisecond based, current is 40 seconds
	private int requestDuration = 40000;
	
	// duration of postponing the retrying after warming request time-out
	private int retryDelay = 20000;
	
	// time marks
	private long lastWarmTime;
	private long lastRunTime;
	private long lastActivity;
	private long lastFailTime;
	
	// current running task scheduler
	private ThreadManager scheduler;
	private TaskScheduler taskQueue;
	
	// current warmup runnable task
	private Task warmRequest;
	
	// flags for state control
	private boolean failed = false;
	private boolean enabled = true;
	private boolean paused = false;
	
	
	/**
	 * Hide the Constructor.
	 */
	private NetworkWarmer() {
		// do nothing
	}
	
	/**
	 * Get the singleton instance
	 *
	 * @return the singleton instance
	 */
	public static NetworkWarmer getInstance() {
		return instance;
	}

	/**
	 * Adjust the cycle interval according to previous cycle elapsed time.
	 * 
	 * @param elapsed cycle elapsed time in millisecond
	 */
	protected final void adjustInterval(long elapsed) {
		// clear the failed status
		this.failed = false;
		// onDue measures currentInterval from this mark, so the next probe starts no sooner
		// than currentInterval after this one finished.
		this.lastRunTime = System.currentTimeMillis();
		// Three speed bands. Over 3000 ms resets to 500. Over 1500 ms takes 1000 off, but only
		// when the interval is at least 1500. Under 1000 ms adds 500. From 1000 to 1500 ms leaves
		// it unchanged. Starting at 500, three fast cycles give 1000, 1500 and 2000.
		if (elapsed > 3000) {
			// slow response, back to the default interval
			this.currentInterval = 500;
		} else if (elapsed > 1500) {
			// moderately slow response, shorten the interval
			if (this.currentInterval >= 1500) {
				this.currentInterval -= 1000;
			}
		} else if (elapsed < 1000) {
			// fast response, lengthen the interval
			this.currentInterval += 500;
		}
		// The cap may come from the route configuration in initialize. With the default of 2000, a
		// fourth fast cycle giving 2500 is cut back to 2000.
		if (this.currentInterval > this.maxInterval) {
			this.currentInterval = this.maxInterval;
		}
	}
	
	/**
	 * Initialize the network warmer.
	 */
	public final void initialize(ThreadManager commandManager, ThreadManager[] behavioralManagers, TaskScheduler queue) {
		this.scheduler = commandManager;
		this.taskQueue = queue;
		this.warmRequest = new ConnectivityProbe();
		LocalizedStrings route = ServerProxyRegistry.getInstance().getRoute();
		if (route != null) {
			// Only positive values replace the defaults. Zero or a negative value keeps 2000 ms
			// and 40000 ms.
			final int maxInterval = route.lookupInt("MAX_NETWORK_WARM_REQUEST_INTERVAL");
			if (maxInterval > 0) {
				this.maxInterval = maxInterval;
			}
			final int duration = route.lookupInt("NETWORK_WARM_REQUEST_DURATION");
			if (duration > 0) {
				this.requestDuration = duration;
			}
			final String url = route.lookup("NETWORK_WARM_REQUEST_URL");
			if (url != null) {
				if (url != null && this.warmRequest instanceof ConnectivityProbe) {
					ConnectivityProbe tmp = (ConnectivityProbe)this.warmRequest;
					if (url != null) {
						tmp.probeUrl = url.indexOf("http://") == -1 && url.indexOf("https://") == -1 ? "http://" + url : url;
					}
				}
			}
			final String method = route.lookup("NETWORK_WARM_HTTP_REQUEST_METHOD");
			if (method != null) {
				if (method != null && this.warmRequest instanceof ConnectivityProbe) {
					ConnectivityProbe tmp = (ConnectivityProbe)this.warmRequest;
					if (method != null) {
						tmp.probeMethod = method;
					}
				}
			}
		}
	}
	
	/**
	 * Schedule the next-round warm request.
	 */
	public final void schedule() {
		if (this.enabled && this.taskQueue != null) {
			final long ts = System.currentTimeMillis();
			// After markFailed, scheduling is held off until retryDelay (20 s) has passed since
			// the failure. A successful cycle in adjustInterval clears the flag.
			if (!this.failed
					|| (ts - this.lastFailTime >= this.retryDelay)) {
				this.lastWarmTime = ts;
				this.lastActivity = ts;
				// The contains check keeps this Schedulable from being queued twice. The interval
				// is reset only when it is newly added.
				if (this.taskQueue != null
						&& this.scheduler != null
						&& !this.taskQueue.getTasks().contains(this)) {
					// add this warm request to task scheduler.
					this.taskQueue.addTask(this);
					// default interval
					this.currentInterval = 500;
				}
			}
		}
	}
	
	/**
	 * Set the last run time.
	 */
	@Override
	public final void setLastRun(long ts) {
		this.lastActivity = ts;
	}
	
	/**
	 * Unschedule current warm task and reset to default interval
	 */
	public final void unschedule() {
		if (this.taskQueue != null) {
			// remove self from task queue.
			this.taskQueue.removeTask(this);
			// stop all tasks of current warm request
			if (this.scheduler != null) {
				this.scheduler.stopAll();
			}
			// default interval
			this.currentInterval = 500;
		}
	}
	
	/**
	 * Periodic check: stop warming once the duration is exceeded, otherwise queue the next warm request.
	 */
	@Override
	public final void onDue(long ts) {
		final long v = System.currentTimeMillis();
		// exceed the duration of a warming-request
		if (v - this.lastWarmTime > this.requestDuration) {
			// stop warming
			this.unschedule();
		} else if (!this.warmRequest.isRunning() // is running?
					&& v - this.lastRunTime > this.currentInterval // exceed cycle interval?
						&& this.scheduler != null // check scheduler null
							&& this.warmRequest != null) { // check warm request null
			// add to separate warm-up scheduler
			this.scheduler.addJob(this.warmRequest);
		}
	}

	/**
	 * Start to warm the network connection and maintain warming request
	 */
	public final void start() {
		// While paused, start does nothing. Only resume clears the flag.
		if (!this.paused) {
			this.lastWarmTime = System.currentTimeMillis();
			this.schedule();
		}
	}
	
	/**
	 * Pause current warm request
	 */
	public final void pause() {
		this.paused = true;
		this.unschedule();
	}
	
	/**
	 * Resume from last interrupt/pause status
	 */
	public final void resume() {
		this.paused = false;
		this.schedule();
	}

	/**
	 * Set state to failed and unschedule warm request
	 */
	protected final void markFailed() {
		this.failed = true;
		this.lastFailTime = System.currentTimeMillis();
		this.unschedule();
	}
	
	/**
	 * Get last warm request time.
	 */
	@Override
	public final long getLastRun() {
		return this.lastActivity;
	}
	
	/**
	 * Get last warming-up request interval.
	 */
	@Override
	public final long getInterval() {
		// Fixed at 500 ms, independent of currentInterval. The queue polls at this rate and
		// onDue decides whether a probe is due.
		return this.baseInterval / 2;
	}
	
}

package com.fenvovel.comm.android;

import android.content.Context;
import android.content.IntentFilter;

import com.fenvovel.framework.comm.FlushRegistry;
import com.fenvovel.framework.comm.FlushTarget;

import java.util.Vector;

/**
 * Monitor for network status changes. Registered flush targets are notified when the
 * connectivity receiver reports a failover to a usable network.
 *
 */
public final class NetworkMonitor implements FlushRegistry {
	
	// singleton instance
	private static volatile NetworkMonitor instance;
	private static Object lock = new Object();
	
	private ConnectivityReceiver receiver;
	private Vector listeners;
	private Context context;
	/**
	 * Read by ConnectivityReceiver to ignore broadcasts that arrive when the monitor is not
	 * registered.
	 */
	boolean registered;
	
	/**
	 * Hide constructor for singleton instance.
	 */
	private NetworkMonitor() {
		super();
		// container of monitor listener
		this.listeners = new Vector();
		// connectivity receiver
		this.receiver  = new ConnectivityReceiver(this);
	}

	/**
	 * Get singleton instance.
	 * @return singleton instance.
	 */
	public static NetworkMonitor getInstance() {
		if (instance == null) {
			// The null check is repeated under the lock so racing threads build only one instance.
			synchronized (lock) {
				if (instance == null) {
					instance = new NetworkMonitor();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Notify all the registered flush targets, each on its own AsyncTask.
	 */
	final synchronized void notifyListeners() {
		FlushTarget listener = null;
		// Runs under the monitor lock, so add and remove wait until the loop ends. Each flush runs
		// on its own AsyncTask, so the broadcast receiver does not wait for it.
		final int size = this.listeners.size();
		for (int i = 0; i < size; i++) {
			listener = (FlushTarget)this.listeners.elementAt(i);
			NotifyTask task = new NotifyTask(this, listener);
			task.execute();
		}
	}
	
	/**
	 * Set the context.
	 * @param ctx context bound to this monitor.
	 */
	public final void setContext(final Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Add the listener of this monitor.
	 * @param listener monitor listener
	 */
	@Override
	public final synchronized void addFlushTarget(final FlushTarget listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Register the monitor.
	 */
	public final synchronized void register() {
		// The flag makes repeated register and unregister calls no-ops. setContext must be called
		// before either.
		if (!this.registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			this.context.registerReceiver(this.receiver, filter);
			this.registered = true;
		}
	}
	
	/**
	 * Remove the listener to network changes.
	 */
	@Override
	public final synchronized void removeFlushTarget(final FlushTarget listener) {
		this.listeners.remove(listener);
	}
	
	/** 
	 * Unregister the receiver for network changes.
	 */
	public final synchronized void unregister() {
		if (this.registered) {
			this.context.unregisterReceiver(this.receiver);
			this.registered = false;
		}
	}
	
}

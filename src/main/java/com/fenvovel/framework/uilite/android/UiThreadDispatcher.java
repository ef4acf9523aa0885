package com.fenvovel.framework.uilite.android;

import android.app.Activity;

import com.fenvovel.framework.ui.android.Callback;

public final class UiThreadDispatcher {
	private Activity activity;
	private static volatile UiThreadDispatcher instance;
	private static Object lock = new Object();

	private UiThreadDispatcher() {
	};

	/**
	 * Double-checked creation guarded by lock.
	 */
	public static UiThreadDispatcher getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UiThreadDispatcher();
				}
			}
		}

		return instance;
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the activity's UI thread, or in a process without an activity (the map prefetch
	 * service's own) on its main thread. The callback runs inside UiTask, which drops its
	 * exceptions.
	 */
	public final void postAction(Callback action) {
		if (activity == null) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new UiTask(this, action));
			return;
		}
		activity.runOnUiThread(new UiTask(this, action));
	}
	
	/**
	 * The handset's name for postAction.
	 */
	public final void post(Callback action) {
		postAction(action);
	}

	public final void runOnUi(Runnable r)
	{
		activity.runOnUiThread(r);
	}
}

package com.fenvovel.comm.android;

import android.os.AsyncTask;

import com.fenvovel.framework.comm.FlushTarget;

/**
 * Separate thread to inform listener to do pending request. 
 *
 */
final class NotifyTask extends AsyncTask {
	
	private FlushTarget listener;
	
	/**
	 * The monitor argument is not stored. Only the target is kept.
	 */
	NotifyTask(final NetworkMonitor monitor, final FlushTarget listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		// Runs on the AsyncTask background thread. The result is always null.
		this.listener.flush();
		return null;
	}
	
}

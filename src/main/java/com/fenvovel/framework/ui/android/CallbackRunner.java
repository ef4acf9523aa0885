/*
 * Adapts a Callback to Runnable, so run simply calls the wrapped callback's execute.
 */
package com.fenvovel.framework.ui.android;

import com.fenvovel.framework.uilite.android.UiThreadDispatcher;

final class CallbackRunner implements Runnable {
	
	private Callback callback;
	
	CallbackRunner(UiThreadDispatcher dispatcher, Callback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.execute();
	}
}

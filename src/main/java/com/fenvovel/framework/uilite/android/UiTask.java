/*
 * Wraps a Callback as a Runnable that runs it once and discards any Exception it throws.
 */
package com.fenvovel.framework.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

final class UiTask implements Runnable {
	private Callback action;

	UiTask(UiThreadDispatcher dispatcher, Callback action) {
		this.action = action;
	}

	@Override
	public final void run() {
		try {
			action.execute();
		} catch (Exception e) {
		}
	}

}

/*
 * Forwards a Runnable to the shared UiThreadDispatcher instance through runOnUi.
 */
package com.fenvovel.sdk.framework.map;

import com.fenvovel.framework.uilite.android.UiThreadDispatcher;

public class UiPoster {
	public void post(Runnable runnable) {
			UiThreadDispatcher.getInstance().runOnUi(runnable);
	}
}

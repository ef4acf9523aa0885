package com.fenvovel.navservice;

import android.content.Intent;

import com.fenvovel.navservice.common.Config;

/**
 * Broadcasts an intent after a 3-second delay.
 */
final class DelayedBroadcast implements Runnable {

    /** NavServiceApi object. */
    private NavServiceApi api;

    /** Pre-built intent. */
    private Intent intent;

	/** Create a DelayedBroadcast object. */
	DelayedBroadcast(NavServiceApi api, Intent intent) {
	    this.api = api;
	    this.intent = intent;
	}

    /** Wait for 3 seconds, broadcast the intent with those sent before and since (kept by the api). */
	@Override
	public final void run() {
		try {Thread.sleep(3000);} catch (Exception e) {};
		if (Config.debug) NavServiceApi.logMessage("Delayed broadcasting intent="+intent);
		api.handOn();
	}
}

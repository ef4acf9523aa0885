package com.fenvovel.navservice.logger;

import android.util.Log;

public class Logcat extends Logger {
	@Override
	public final void log(String msg) {
		final String LOGCAT = "activity";
		Log.v(LOGCAT,msg);
	}
}

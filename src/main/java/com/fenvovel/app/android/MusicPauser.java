/*
 * Asks the device's music player to pause by sending a broadcast intent whose action depends on
 * the device model name, and does so only on platform versions below 8. One lazily created
 * instance is shared. Its activity field must be set by code in this package before pausePlayer is
 * called, because every broadcast is sent through it.
 */
package com.fenvovel.app.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class MusicPauser {

	private static MusicPauser instance;

	Activity activity;

	private MusicPauser() {

	}// end constructor MusicPauser()

	public static MusicPauser getInstance() {
		if (instance == null) {
			instance = new MusicPauser();
		}// end if
		return instance;
	}// end method getInstance()

	/**
	 * If Build.VERSION.SDK cannot be parsed, returns 1, which counts as an old version in
	 * pausePlayer.
	 */
	private static int getSdkVersion() {
		final String values = Build.VERSION.SDK;
		int v = 1;
		try {
			v = Integer.parseInt(values);
        } catch (Exception e) {

        } catch (Throwable t) {

        }

        return v;
	}

	public final void pausePlayer(final String model) {

		// On version 8 or later nothing is sent. Model names match ignoring case, and unlisted
		// models get the generic music service command with a pause extra.
		if (getSdkVersion() < 8){

		if (model.equalsIgnoreCase("HTC_Desire") || model.equalsIgnoreCase("HTC_Vision")){
			final Intent intent = new Intent("com.htc.music.musicservicecommand");
			intent.putExtra("command", "pause");
		 
			activity.sendBroadcast(intent);
		} else if (model.equalsIgnoreCase("Houdini")) {			
			final Intent intent = new Intent("com.samsung.sec.android.MusicPlayer.musicservicecommand.pause");
			activity.sendBroadcast(intent);
		} else if (model.equalsIgnoreCase("Samsung_Q")) {
			final Intent intent = new Intent("com.android.music.musicservicecommand.pause");

			activity.sendBroadcast(intent);
		} else if (model.equalsIgnoreCase("SGH-T939")) {
			final Intent intent = new Intent("com.samsung.sec.android.MusicPlayer.musicservicecommand.pause");
			activity.sendBroadcast(intent);
		} else if (model.equalsIgnoreCase("Samsung_Vega") || model.equalsIgnoreCase("Behold3")
				|| model.equalsIgnoreCase("Samsung_Galaxy_S")) {
			final Intent intent = new Intent("com.sec.android.app.music.musicservicecommand.pause");
			intent.putExtra("command", "pause");

			activity.sendBroadcast(intent);
		} else {

			final Intent intentMessageWidget = new Intent("com.android.music.musicservicecommand");
			intentMessageWidget.putExtra("command", "pause");
			activity.sendBroadcast(intentMessageWidget);
		}// end if
	}}// end method pausePlayer()

}// end class

/*
 * Requests and releases transient music-stream audio focus that lets other audio duck, through the
 * platform AudioManager taken from the shared app context.
 */
package com.fenvovel.module.browser.android;

import android.content.Context;
import android.media.AudioManager;

import com.fenvovel.app.android.AndroidDataManager;

final class AudioFocus {
	/**
	 * One shared listener serves both calls, because abandonAudioFocus matches the earlier request
	 * by this listener object.
	 */
	private static Object focusListener = new AudioFocusListener();

	public static void requestFocus() {
		((AudioManager) AndroidDataManager.getInstance().context
				.getSystemService(Context.AUDIO_SERVICE))
				.requestAudioFocus(
						(AudioManager.OnAudioFocusChangeListener) focusListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
	}

	public static void abandonFocus() {
		((AudioManager) AndroidDataManager.getInstance().context
				.getSystemService(Context.AUDIO_SERVICE))
				.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) focusListener);
	}
}

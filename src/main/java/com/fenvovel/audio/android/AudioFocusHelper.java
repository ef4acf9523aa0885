/*
 * Static helpers that request and release transient, duck-allowed audio focus on the music stream
 * through the system AudioManager, reached through the AndroidDataManager singleton's context.
 * Both calls pass the same shared no-op listener object, so abandonFocus names the same listener
 * that requestFocus registered.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import android.media.AudioManager;
import com.fenvovel.app.android.AndroidDataManager;

final class AudioFocusHelper {

	private static Object focusListener = new NoOpAudioFocusListener();

    public static void requestFocus() {

    	AudioManager am = (AudioManager)AndroidDataManager.getInstance().context.getSystemService(Context.AUDIO_SERVICE);
    	am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)focusListener, AudioManager.STREAM_MUSIC,	AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
	}
    
    public static void abandonFocus(){
    	AudioManager am = (AudioManager)AndroidDataManager.getInstance().context.getSystemService(Context.AUDIO_SERVICE);
    	am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)focusListener);
    	
    }
}

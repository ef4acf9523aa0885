/*
 * Adds audio focus handling around the parent's playback on SDK level 8 and above. Focus is
 * requested before each start and abandoned on every stop, including stops from the completion and
 * error callbacks.
 */
package com.fenvovel.audio.android;

import android.content.Context;
import android.os.Build;

import com.fenvovel.audio.BaseAudioSource;
import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioHost;

public final class SdkAwareMediaPlayer extends AndroidMediaPlayer {

    protected SdkAwareMediaPlayer(final Context context, final AudioHost host, final AudioBuffer[] data, final BaseAudioSource bufferHandler) {
        super(context, host, data, bufferHandler);
    }

    private static int getSdkVersion() {
		int sdkVersion = 1; // fallback when the SDK string cannot be parsed
		try {
			// The version string is parsed on each call, and a parse failure keeps the fallback,
			// which skips both focus calls.
			sdkVersion  = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception ne) {
        } catch (Throwable t) {}
		return sdkVersion;
	}

    @Override
    public final void stop() {
    	super.stop();
    	if (getSdkVersion()>= 8 ) {
	        AudioFocusHelper.abandonFocus();
    	}
    }

    @Override
    protected final boolean startPlayback() {
    	if (getSdkVersion()>= 8 ) {
    		AudioFocusHelper.requestFocus();
    	}
    	return super.startPlayback();
    }
 }

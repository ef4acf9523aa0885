/*
 * Focus-change callback object that AudioFocus registers; it takes no action on any change.
 */
package com.fenvovel.module.browser.android;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	@Override
	public final void onAudioFocusChange(int focusChange) {
		
	}
}

/*
 * Focus listener that ignores every focus change, used by AudioFocusHelper.
 */
package com.fenvovel.audio.android;

import android.media.AudioManager;

final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(int focusChange) {}
}

/*
 * Callback that forwards a speech-start event to the DsrManager singleton, which reports status 0
 * once per session and lets the upload begin.
 */
package com.fenvovel.module.audio.dsr;

import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.module.audio.dsr.endpointor.EndpointDispatcher;

/**
 * Callback listener for speech detection start event.
 */
public final class SpeechStartListener implements Callback {

    public SpeechStartListener(EndpointDispatcher endpointDispatcher) {
    }

    @Override
    public final void execute() {
        DsrManager manager = DsrManager.getInstance();
        manager.onSpeechDetected();
    }
}

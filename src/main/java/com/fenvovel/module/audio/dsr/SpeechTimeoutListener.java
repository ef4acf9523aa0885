/*
 * Callback for a speech timeout. It reports the stored timeout value through DsrManager.onTimeout,
 * which acts only once per session, then stops the recorder if it is still running. The endpointer
 * passed to the constructor is not kept.
 */
package com.fenvovel.module.audio.dsr;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.module.audio.dsr.endpointor.EndpointDispatcher;

/**
 * Callback listener for speech timeout event.
 */
public final class SpeechTimeoutListener implements Callback {

    private long timeoutMillis;

    public SpeechTimeoutListener(EndpointDispatcher endpointDispatcher, long timeout) {
        this.timeoutMillis = timeout;
    }

    @Override
    public final void execute() {
        DsrManager manager = DsrManager.getInstance();
        manager.onTimeout(timeoutMillis);

        BaseApplication app = BaseApplication.getInstance();
        AudioRecorder outRecorder = app.getRecorder();
        boolean isRecording = outRecorder.isRecording();

        if (isRecording) {
            BaseApplication app2 = BaseApplication.getInstance();
            AudioRecorder recorder = app2.getRecorder();
            recorder.stopRecording();
        }
    }
}

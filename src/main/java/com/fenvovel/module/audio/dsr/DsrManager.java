/*
 * Runs one DSR session at a time as a process-wide singleton. prefetch (or start, which also
 * begins recording) records audio into a DsrRecordingStream, has DsrRetryHandler send it to the
 * server, and attaches a location or preset result. Recorder, endpointer and handset events arrive
 * through the listener methods. Each is turned into a status for the single DsrResultListener: 0
 * speech detected, 1 timeout, 3 server result, -1 stopped or failed, -2 connection error or
 * interruption. startTime serves as a session stamp that the stream and retry handler compare
 * against, so reset or markStartTime makes any transfer still in flight do nothing.
 */
package com.fenvovel.module.audio.dsr;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.audio.record.RecordListener;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.handset.ControlListener;
import com.fenvovel.framework.handset.LifecycleCallback;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.audio.AudioCallback;
import com.fenvovel.module.audio.AudioSyncManager;
import com.fenvovel.module.audio.dsr.endpointor.EndpointDispatcher;
import com.fenvovel.module.audio.dsr.pcm.DsrPcmOutputStream;
import com.fenvovel.module.audio.dsr.pcm.EndpointPcmStream;

import java.io.IOException;

/**
 * Manages DSR recording sessions with handset lifecycle and GPS support.
 */
public final class DsrManager
        implements RecordListener, SatelliteListener, ControlListener, LifecycleCallback {

    // Session identifiers
    private static String typeCode1 = "1";
    private static String typeCode5 = "5";
    private static String typeCode6 = "6";
    private static String typeCode8 = "8";
    private static String typeCode9 = "9";
    private static String typeCode10 = "10";
    public static String silentToken = "You have the right to remain slient. ^_^";
    /**
     * Created eagerly when the class loads, so the constructor's control-listener registration
     * happens on first use of the class.
     */
    private static DsrManager instance = new DsrManager();

    private AudioCallback audioCallback;
    /**
     * The single result receiver. DsrRecordingStream.receive and DsrRetryHandler read and clear it
     * directly, and reset clears it, so results arriving after a session ends are dropped.
     */
    DsrResultListener listener;
    /**
     * 0 sends to the DSR host, 1 to DSR_Http; DsrRetryHandler switches it to 1 after a failed run
     * on 0, and back to 0 when it gives up.
     */
    int retryMode = 0;
    /**
     * Consulted only when prefetch finds the handset offline: the first offline call just clears
     * it, and a later one with a listener reports -2 and sets it again.
     */
    private boolean awaitingStart = true;
    /**
     * Set by a successful prefetch so start knows to begin recording; markStartTime and start
     * clear it, and while it is set prefetch does nothing.
     */
    private boolean started;
    private DsrRecordingStream dsrStream;
    /**
     * 0 after a session begins, 1 once speech is detected, 2 after a timeout; each transition
     * reports to the listener only once per session.
     */
    private int state;
    RecordOutput recorder;
    /**
     * Also the session type: prefetch picks the silence limit from it, and DsrRecordingStream.send
     * parses it into the metadata mode byte.
     */
    String sessionId;
    /**
     * A result supplied by the caller. When set, it wins in getResult and prefetch skips the
     * location lookup.
     */
    private DataBuffer presetResult;
    /**
     * Cleared by prefetch and filled by saveLocation; it is used when no preset result exists.
     */
    private DataBuffer lastResult;
    private DsrRetryHandler retryHandler = new DsrRetryHandler();
    /**
     * Session stamp, set at each online prefetch and each markStartTime; the stream and retry
     * handler ignore work whose stored stamp differs.
     */
    long startTime;

    private DsrManager() {
        // The singleton listens for handset control events for its whole life, while lifecycle
        // events are added per session in prefetch and removed in stopSession.
        BaseApplication.getInstance().getHandset().addControlListener((ControlListener) this);
    }

    public static DsrManager getInstance() {
        return instance;
    }

    /**
     * The -2 payload used by prefetch and DsrRetryHandler, built in a fresh buffer on each call.
     */
    static DataBuffer createConnectionError() {
        DataBuffer buffer = BaseApplication.getInstance().getDataFactory().getBuffer();
        buffer.writeString("Cannot connect to server. Please try again later.");
        return buffer;
    }

    public static void initialize() {
        BaseApplication.getInstance();
    }

    /**
     * Resets the secondary comm channel that DsrRetryHandler sends on, then stops the recorder.
     * With forceStop it polls every 50 ms, at most 20 times (about 1 s), while the recorder still
     * runs or ThreadRegistry thread 9 has jobs; prefetch passes false so a new session does not
     * wait.
     */
    private static void stopAudio(boolean forceStop) {
        CommManager.getInstance().getSecondaryComm().reset();
        ThreadManager commThread = ThreadRegistry.getThread(9);
        AudioRecorder recorder = BaseApplication.getInstance().getRecorder();
        if (recorder.isRecording()) {
            recorder.stopRecording();
        }

        // Optionally wait up to 20 x 50 ms for recording and the thread to finish
        int attempts = 0;
        while ((recorder.isRecording() || commThread.getJobCount() != 0) && attempts < 20 && forceStop) {
            attempts++;
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Serializes the position as a stop of kind 6 into a new buffer and keeps it as lastResult,
     * which the stream's metadata block uses through getResult.
     */
    private void saveLocation(GpsData gpsData) {
        DataBuffer buffer = BaseApplication.getInstance().getDataFactory().getBuffer();
        Stop stop = BaseApplication.getInstance().getStopManager().createStop(null);
        stop.setLatitude(gpsData.getLatitude());
        stop.setLongitude(gpsData.getLongitude());
        stop.setKind((byte) 6);
        stop.loadFromData(buffer);
        lastResult = buffer;
    }

    private void stopSession() {
        // Reports -2 before reset, because reset clears the listener; the lifecycle listener added
        // by prefetch is removed last.
        instance.notifyListener(sessionId, (byte) -2, null, false);
        AudioSyncManager.getInstance().clear();
        reset();
        BaseApplication.getInstance().getHandset().removeLifecycleListener((LifecycleCallback) this);
    }

    /**
     * On recorder start it vibrates and reports level 0, so the callback can show that recording
     * began.
     */
    @Override
    public final void onStart() {
        BaseApplication.getInstance().vibrate();
        if (audioCallback != null) {
            audioCallback.onAudioLoaded(0);
        }
    }

    /**
     * Report audio level to the callback.
     */
    public final void reportLevel(int level) {
        // Levels pass through only in state 1, that is, after speech is detected.
        if (audioCallback != null && state == 1) {
            audioCallback.onAudioLoaded(level);
        }
    }

    /**
     * Handle timeout during speech detection.
     */
    public final void onTimeout(long timeout) {
        // Acts only on the first timeout of a session. A silent-token session gets the raw
        // recorded bytes as payload, any other session the timeout value, both with status 1.
        if (state != 2) {
            state = 2;
            if (listener != null) {
                DataBuffer buffer = BaseApplication.getInstance().getDataFactory().getBuffer();
                if (silentToken.equals(sessionId)) {
                    buffer.writeBytes(dsrStream.toByteArray());
                } else {
                    buffer.writeLong(timeout);
                }
                listener.onResult(sessionId, (byte) 1, buffer);
            }
        }
    }

    /**
     * Set a preset result to use instead of GPS location.
     */
    public final void setAddress(DataBuffer presetResult) {
        this.presetResult = presetResult;
    }

    /**
     * Set the audio level callback.
     */
    public final void setLevelListener(AudioCallback callback) {
        this.audioCallback = callback;
    }

    /**
     * Set the result listener.
     */
    public final void setListener(DsrResultListener listener) {
        this.listener = listener;
    }

    /**
     * Notify the result listener with session result.
     */
    public final synchronized void notifyListener(
            String sessionId, byte status, Object result, boolean flag) {
        if (listener != null) {
            // A null result becomes an empty buffer, so listeners do not receive null from this
            // path.
            Object data = result == null ? BaseApplication.getInstance().getDataFactory().getBuffer() : result;
            listener.onResult(sessionId, status, data);
        }
    }

    /**
     * Start a DSR session.
     */
    public final synchronized void prefetch(String sessionId, long maxAudioDuration, long maxSilence) {
        // The lifecycle listener is added even when the handset turns out to be offline.
        if (!started) {
            BaseApplication.getInstance().getHandset().addLifecycleListener((LifecycleCallback) this);
            // Offline (no data connection, or airplane mode): no session, the caller hears of it.
            if (!BaseApplication.getInstance().getHandset().isConnected()
                    || BaseApplication.getInstance().getHandset().isAirplaneModeOn()) {
                // Example: with awaitingStart true, the first offline call only clears it. A
                // second offline call with a listener reports -2, drops the listener and sets
                // awaitingStart back. In both cases started stays false, so start records nothing.
                if (listener != null && !awaitingStart) {
                    listener.onResult(sessionId, (byte) -2, createConnectionError());
                    listener = null;
                    awaitingStart = true;
                } else if (true == awaitingStart) {
                    awaitingStart = false;
                }
            } else {
                // Online path: the new startTime is this session's stamp, and stopAudio(false)
                // ends any previous recording without waiting.
                startTime = System.currentTimeMillis();
                AudioSyncManager.getInstance().clear();
                stopAudio(false);
                this.sessionId = sessionId;
                lastResult = null;
                // maxAudioDuration also becomes the stream's limit on waiting for speech before
                // sending.
                dsrStream = new DsrRecordingStream(maxAudioDuration);

                // Three listed region values select EndpointPcmStream; any other value, including
                // null (equalsIgnoreCase(null) is false), selects DsrPcmOutputStream. Both write
                // into dsrStream.
                String region = AppSettings.getInstance().region;
                if (!"SprintPCS".equalsIgnoreCase(region)
                        && !"sprint".equalsIgnoreCase(region)
                        && !"Boost".equalsIgnoreCase(region)) {
                    recorder = new DsrPcmOutputStream(dsrStream, maxAudioDuration);
                } else {
                    recorder = new EndpointPcmStream(dsrStream, maxAudioDuration);
                }

                // A silent-token session sends nothing to the server and looks up no location.
                if (!silentToken.equals(sessionId)) {
                    state = 0;
                    // The handler is reused across sessions, so its stream, attempt count and
                    // stamp are reset before the first send.
                    DsrRetryHandler handler = retryHandler;
                    handler.stream = dsrStream;
                    handler.attempts = 0;
                    handler.sessionStamp = instance.startTime;
                    handler.sendRequest();
                    // Tries getLocationWithin with the two limits first, then
                    // getLocationOrDefault(true). If neither yields a fix, lastResult stays null
                    // and send falls back to an empty stop.
                    if (presetResult == null) {
                        LocationProvider locationProvider = BaseApplication.getInstance().getLocationClient();
                        LocationFix fix = locationProvider.getLocationWithin(240000, 480000);
                        if (fix == null) {
                            fix = locationProvider.getLocationOrDefault(true);
                        }
                        if (fix != null) {
                            saveLocation(fix.getPosition());
                        }
                    }
                }

                // Only DsrSpeechStream recorders get a silence limit. Session types not listed
                // below keep whatever value the stream has after reset().
                if (recorder instanceof DsrSpeechStream) {
                    DsrSpeechStream speechStream = (DsrSpeechStream) recorder;
                    speechStream.reset();

                    // Silence threshold depends on the session type
                    if (!typeCode9.equals(sessionId) && !typeCode10.equals(sessionId)) {
                        if (typeCode1.equals(sessionId)) {
                            speechStream.maxSilenceFrames = 60;
                        } else if (typeCode5.equals(sessionId)) {
                            speechStream.maxSilenceFrames = 60;
                        } else if (typeCode6.equals(sessionId)) {
                            speechStream.maxSilenceFrames = 60;
                        } else if (typeCode8.equals(sessionId)) {
                            speechStream.maxSilenceFrames = 30;
                        } else if (silentToken.equals(sessionId)) {
                            speechStream.maxSilenceFrames = 1000;
                        }
                    } else {
                        speechStream.maxSilenceFrames = 75;
                    }
                }

                if (silentToken.equals(sessionId)) {
                    recorder.setPaused(true);
                    recorder.setEndTime(System.currentTimeMillis());
                    // recorded as speech from the start: the listener hears of it (result 0), as
                    // the endpointer's start event tells it
                    onSpeechDetected();
                }

                // A fresh EndpointDispatcher is attached for every session.
                recorder.setStartTime(maxSilence);
                recorder.setEndpointor(new EndpointDispatcher());
                // Blocks further start calls until markStartTime or the four-argument start clears it.
                started = true;
            }
        }
    }

    /**
     * Start a DSR session and begin recording.
     */
    public final synchronized void start(
            String sessionId, long maxAudioDuration, long maxSilence, boolean asrBased) {
        // Records only if prefetch prepared a session. The recording limit adds 5 s of slack, e.g.
        // 10000 + 2000 + 5000 = 17000 ms. started is cleared either way, so the next prefetch can
        // run.
        prefetch(sessionId, maxAudioDuration, maxSilence);
        if (started) {
            BaseApplication.getInstance().getRecorder()
                    .startRecording(maxAudioDuration + maxSilence + 5000L, this, recorder);
        }
        started = false;
    }

    @Override
    public final void onSatelliteData(GpsData[] gpsData, int count, byte type) {
        // Only type 0 updates the location, and it uses the first entry.
        if (type == 0) {
            saveLocation(gpsData[0]);
        }
    }

    /**
     * Called when recording stops.
     */
    @Override
    public final void onStop() {
        BaseApplication.getInstance().playEndBeep();

        // Closing dsrStream marks it closed, which lets DsrRecordingStream.send leave its drain
        // loop and append the metadata.
        if (recorder instanceof DsrSpeechStream) {
            try {
                dsrStream.close();
            } catch (IOException ioe) {
            }
        }

        // A silent-token session that ended without speech or timeout reports -1 with no data.
        if (silentToken.equals(sessionId) && (state != 1 & state != 2) && listener != null) {
            listener.onResult(sessionId, (byte) -1, null);
        }

        // -1 tells the level callback that recording has stopped.
        if (audioCallback != null) {
            audioCallback.onAudioLoaded(-1);
        }
    }

    @Override
    public final void stop() {
    }

    /**
     * Calls and ringing end the session with -2.
     */
    @Override
    public final void onCallStarted() {
        stopSession();
    }

    @Override
    public final void onCallEnded() {
        stopSession();
    }

    @Override
    public final void onRinging() {
        stopSession();
    }

    @Override
    public final void start() {
        // Reports -1 and resets the session; when offline it first clears the audio sync manager.
        if (!BaseApplication.getInstance().isOnline()) {
            AudioSyncManager.getInstance().clear();
        }
        instance.notifyListener(sessionId, (byte) -1, null, false);
        reset();
    }

    public final void onSpeechDetected() {
        // On the first detection per session it reports status 0. It also sets speechStarted, so
        // DsrRecordingStream.send stops waiting and starts sending.
        if (state != 1) {
            state = 1;
            if (listener != null) {
                listener.onResult(sessionId, (byte) 0, BaseApplication.getInstance().getDataFactory().getBuffer());
            }
            DsrRetryHandler retry = retryHandler;
            if (retry.stream != null) {
                retry.stream.speechStarted = true;
            }
        }
    }

    public final void manualRecordEnd() {
        if (recorder != null) {
            recorder.setEnabled(true);
        }
    }

    /**
     * Reset the DSR session state.
     */
    public final synchronized void reset() {
        // markStartTime comes first: the new stamp makes any in-flight receive or dequeue for the
        // old session do nothing. stopAudio(true) then waits up to about 1 s.
        markStartTime();
        listener = null;
        presetResult = null;
        stopAudio(true);
    }

    /**
     * Mark the session start time.
     */
    public final void markStartTime() {
        // Changing the stamp invalidates the current transfer; clearing started lets the next
        // prefetch run.
        startTime = System.currentTimeMillis();
        started = false;
    }

    /**
     * Get the current result.
     */
    public final DataBuffer getResult() {
        // A preset result takes precedence over the saved location.
        if (presetResult != null) {
            return presetResult;
        }
        return lastResult;
    }
}

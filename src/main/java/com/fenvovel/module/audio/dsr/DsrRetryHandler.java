/*
 * Sends the current DsrRecordingStream over the secondary comm channel and, when the comm layer
 * calls dequeue, decides whether to resend or give up. DsrManager.prefetch sets stream, attempts
 * and sessionStamp before the first sendRequest, and DsrManager.retryMode picks the DSR or
 * DSR_Http host. A resend requeues all recorded audio through flushChunks and marks the stream as
 * streaming. Giving up reports status 3 or -2 to DsrManager's listener and resets the manager.
 */
package com.fenvovel.module.audio.dsr;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.module.audio.AudioSyncManager;

/**
 * Sends DSR requests and retries them, falling back to the DSR_Http connection.
 */
public final class DsrRetryHandler implements RequestHandler {

    /**
     * Used both as the request timeout and as the limit on time since the last send for another
     * retry.
     */
    private static final int REQUEST_TIMEOUT_MS = 45000;

    DsrRecordingStream stream;
    int attempts;
    long sessionStamp;
    /**
     * Set on each send; dequeue measures the retry window from it.
     */
    private long requestTime;

    @Override
    public final boolean isActive() {
        return true;
    }

    void sendRequest() {
        requestTime = System.currentTimeMillis();
        com.fenvovel.framework.comm.CommManager commChannel = CommManager.getInstance().getSecondaryComm();

        ConnectionInfo info;
        // Mode 0 uses the DSR host with connection type 2, mode 1 uses DSR_Http with appendFlag
        // false, and any other value leaves info null.
        switch (DsrManager.getInstance().retryMode) {
            case 0:
                BaseApplication.getInstance();
                info = BaseApplication.getServiceLocator().createHostByAction("DSR");
                info.setType(2);
                break;
            case 1:
                BaseApplication.getInstance();
                info = BaseApplication.getServiceLocator().createHostByAction("DSR_Http");
                info.setAppendFlag(false);
                break;
            default:
                info = null;
                break;
        }

        DsrRecordingStream stream = this.stream;
        commChannel.sendRequest(
                0,
                null,
                this,
                info,
                REQUEST_TIMEOUT_MS,
                false,
                null,
                stream,
                null,
                true,
                (byte) 0);
    }

    @Override
    public final void handle(byte status, byte code, ModuleNotifier moduleNotifier) {
    }

    @Override
    public final void enqueue(RequestInfo requestInfo) {
    }

    @Override
    public final void enqueue(RequestInfo requestInfo, boolean flag) {
    }

    @Override
    public final void dequeue(RequestInfo requestInfo) {
        DsrManager outer = DsrManager.getInstance();
        DsrResultListener listener = outer.listener;

        // Acts only while a listener remains and the stamp still matches the current session.
        // receive clears the listener after delivering a result, so a dequeue after that does
        // nothing.
        if (listener != null) {
            long stamp = sessionStamp;
            long startTime = DsrManager.getInstance().startTime;
            boolean stampMatch = (stamp == startTime);

            if (stampMatch) {
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - requestTime;
                int attempts = this.attempts;
                boolean withinTimeout = elapsedTime < REQUEST_TIMEOUT_MS;

                // Trace with each send within 45 s of the previous one: sends 1 to 3 use DSR
                // (attempts 0, 1, 2). At attempts 2 in mode 0 it switches to DSR_Http with
                // attempts 1, sends twice more, then gives up. Once 45 s have passed it gives up
                // at once, unless attempts is 2 in mode 0.
                if (attempts < 2 && withinTimeout) {
                    attempts++;
                    this.attempts = attempts;

                    DsrRecordingStream stream = this.stream;
                    stream.flushChunks();
                    // With streaming set, send takes the requeued chunk without waiting for speech
                    // again.
                    this.stream.streaming = true;
                    sendRequest();
                } else {
                    attempts = this.attempts;

                    if (attempts == 2) {
                        DsrManager dManager = DsrManager.getInstance();
                        int retryMode = dManager.retryMode;

                        if (retryMode == 0) {
                            DsrManager d2Manager = DsrManager.getInstance();
                            d2Manager.retryMode = 1;

                            this.attempts = 1;
                            DsrRecordingStream stream = this.stream;
                            stream.flushChunks();
                            this.stream.streaming = true;
                            sendRequest();
                        } else {
                            DsrManager.getInstance().retryMode = 0;

                            DsrManager d3Manager = DsrManager.getInstance();
                            RecordOutput recorder = d3Manager.recorder;
                            long recordingTime = recorder.getDuration();

                            // Reports status 3 with an empty buffer when getDuration is positive
                            // and more than 10000 ms before now; otherwise reports -2 with the
                            // connection error.
                            boolean shouldTimeout = false;
                            if (recordingTime > 0L) {
                                long now2 = System.currentTimeMillis();
                                long timeSincePause = now2 - recordingTime;
                                boolean pauseTooLong = timeSincePause > 10000L;
                                shouldTimeout = pauseTooLong;
                            }

                            if (shouldTimeout) {
                                DataBuffer buffer = BaseApplication.getInstance().getDataFactory().getBuffer();
                                listener.onResult(DsrManager.getInstance().sessionId, (byte) 3, buffer);
                            } else {
                                listener.onResult(
                                        DsrManager.getInstance().sessionId,
                                        (byte) -2,
                                        DsrManager.createConnectionError());
                            }

                            AudioSyncManager syncManager = AudioSyncManager.getInstance();
                            syncManager.clear();
                            // reset clears the listener and changes the stamp, which ends the
                            // session.
                            DsrManager.getInstance().reset();
                        }
                    } else {
                        // The same give-up path, reached when the 45 s limit has passed with
                        // attempts below 2.
                        DsrManager.getInstance().retryMode = 0;

                        DsrManager d3Manager = DsrManager.getInstance();
                        RecordOutput recorder = d3Manager.recorder;
                        long recordingTime = recorder.getDuration();

                        boolean shouldTimeout = false;
                        if (recordingTime > 0L) {
                            long now2 = System.currentTimeMillis();
                            long timeSincePause = now2 - recordingTime;
                            boolean pauseTooLong = timeSincePause > 10000L;
                            shouldTimeout = pauseTooLong;
                        }

                        if (shouldTimeout) {
                            DataBuffer buffer = BaseApplication.getInstance().getDataFactory().getBuffer();
                            listener.onResult(DsrManager.getInstance().sessionId, (byte) 3, buffer);
                        } else {
                            listener.onResult(
                                    DsrManager.getInstance().sessionId,
                                    (byte) -2,
                                    DsrManager.createConnectionError());
                        }

                        AudioSyncManager syncManager = AudioSyncManager.getInstance();
                        syncManager.clear();
                        DsrManager.getInstance().reset();
                    }
                }
            }
        }
    }
}

/*
 * Collects recorded audio as a ByteArrayOutputStream and also acts as the StreamTransfer that
 * uploads it and reads the server's reply. Each write queues the newly completed 32-byte-aligned
 * span as a PcmChunk. send waits for the recorder and for speech, drains the queue through a
 * FrameEncoder, encodes the unaligned tail after close, and appends a metadata frame and a
 * trailer. receive reads a length-prefixed result and hands it to DsrManager's listener. Both
 * directions compare a session stamp with DsrManager.startTime, and cancel or close end their
 * waits.
 */
package com.fenvovel.module.audio.dsr;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.android.SpeexRecorder;
import com.fenvovel.framework.audio.record.AudioRecorder;
import com.fenvovel.framework.comm.RequestInfo;
import com.fenvovel.framework.comm.StreamTransfer;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.util.BlockingObjectQueue;
import com.fenvovel.serverproxy.ServerProxyFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Collects recorded audio and queues it in 32-byte aligned chunks for streaming to the server.
 */
public final class DsrRecordingStream extends ByteArrayOutputStream
        implements StreamTransfer {

    /**
     * send stops waiting for speech this long before maxWaitMillis; pollChunk's five 300 ms polls
     * add up to the same 1.5 s.
     */
    private static final int SILENCE_THRESHOLD_MS = 1500;
    private static final int CHUNK_BYTES = 32;
    private static final int CHUNK_COPY_SIZE = 32768;

    /**
     * send writes encoded data to the network once at least this many bytes have built up.
     */
    private int flushSize = 128;
    private boolean closed;
    private long maxWaitMillis;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set by DsrRetryHandler before a resend: send then expects the requeued chunk at once instead
     * of waiting for speech.
     */
    boolean streaming;
    /**
     * Set by DsrManager.onSpeechDetected; it ends send's speech wait.
     */
    boolean speechStarted;
    private boolean cancelled;
    public byte mode = (byte) 0;

    private ByteArrayOutputStream encodedBuffer;
    private FrameEncoder encoder;
    private BlockingObjectQueue chunkQueue;
    private String sessionId;
    /**
     * Captured at the start of send and compared with DsrManager.startTime in receive; set to -1
     * after a send failure.
     */
    private long sessionStamp;
    /**
     * Bytes of buf already queued as chunks; write and flushChunks advance it only in multiples of
     * 32.
     */
    private int flushedCount = 0;

    DsrRecordingStream(long maxWaitDuration) {
        this.maxWaitMillis = maxWaitDuration;
        this.chunkQueue = new BlockingObjectQueue();
        this.encodedBuffer = new ByteArrayOutputStream();
        this.encoder = new FrameEncoder(this.encodedBuffer);
    }

    /**
     * Reads in pieces of at most 32768 bytes until length bytes arrive or the stream ends, and
     * returns the count, which receive checks against 4.
     */
    private static int readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int bytesRead = 0;
        while (bytesRead < length) {
            int toRead = length - bytesRead;
            if (toRead > CHUNK_COPY_SIZE) {
                toRead = CHUNK_COPY_SIZE;
            }
            int count = in.read(buffer, offset, toRead);
            if (count < 0) {
                break;
            }
            bytesRead += count;
            offset += count;
        }
        return bytesRead;
    }

    private static byte[] readPayload(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid response length: " + length);
        }
        // Capacity is capped, so a large declared length does not allocate up front. If the stream
        // ends early, the shorter array is returned and receive rejects it.
        ByteArrayOutputStream payload = new ByteArrayOutputStream(Math.min(length, CHUNK_COPY_SIZE));
        byte[] chunk = new byte[CHUNK_COPY_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int count = in.read(chunk, 0, Math.min(remaining, CHUNK_COPY_SIZE));
            if (count < 0) {
                break;
            }
            payload.write(chunk, 0, count);
            remaining -= count;
        }
        return payload.toByteArray();
    }

    private PcmChunk pollChunk(long timeout) {
        PcmChunk chunk = null;
        // Up to five 300 ms polls, about 1.5 s in all; it returns null early once the stream is
        // closed.
        for (int i = 0; i < 5; i++) {
            chunk = (PcmChunk) chunkQueue.pollTimeout(300L);
            if (chunk != null) {
                break;
            }
            if (closed) {
                chunk = null;
                break;
            }
        }
        return chunk;
    }

    private static void reportFailure() {
        // Changing the stamp makes receive drop any reply to this transfer; the listener then gets
        // -1 with an empty buffer.
        DsrManager.getInstance().markStartTime();
        DsrManager.getInstance().notifyListener(DsrManager.getInstance().sessionId, (byte) -1,
                BaseApplication.getInstance().getDataFactory().getBuffer(), false);
    }

    @Override
    public final void cancel() {
        // Setting closed also ends send's waits; close errors are ignored.
        cancelled = true;
        closed = true;
        if (inputStream != null) {
            try {
                InputStream stream = inputStream;
                stream.close();
            } catch (Exception e) {
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                OutputStream stream = outputStream;
                stream.close();
            } catch (Exception e) {
            }
            outputStream = null;
        }
    }

    @Override
    public final boolean receive(RequestInfo requestInfo, InputStream inputStream,
                                 int length, boolean error)
            throws IOException {
        // Kept so that cancel can close it.
        this.inputStream = inputStream;
        // A cancelled transfer, an error reply, or a reply for an older session (stamp differs
        // from DsrManager.startTime) is consumed without effect.
        if (cancelled) {
            return true;
        } else if (sessionStamp != DsrManager.getInstance().startTime
                || error) {
            return true;
        } else {
            try {
                // Reply format: a 4-byte big-endian length, then that many bytes of result data.
                byte[] lenBuf = new byte[4];
                if (readFully(inputStream, lenBuf, 0, 4) < 4) {
                    throw new IOException("Incomplete response length");
                }
                int dataLen = FrameEncoder.readBigEndianInt(lenBuf, 0);
                byte[] resultData = readPayload(inputStream, dataLen);
                if (resultData.length < dataLen) {
                    throw new IOException("Incomplete response payload");
                }
                DataBuffer buffer = BaseApplication.getInstance().getDataFactory().wrap(resultData, 0);
                // The listener is taken and cleared, along with the preset address, so duplicate
                // replies and later dequeue calls find no listener. Status 3 is delivered only if
                // the session is still current.
                DsrResultListener listener = DsrManager.getInstance().listener;
                DsrManager.getInstance().listener = null;
                DsrManager.getInstance().setAddress((DataBuffer) null);
                if (listener != null && sessionStamp == DsrManager.getInstance().startTime) {
                    listener.onResult(sessionId, (byte) 3, buffer);
                }
            } catch (Exception e) {
                // Errors after cancel are swallowed; otherwise they propagate to the comm layer.
                if (cancelled) {
                    return true;
                } else {
                    throw e;
                }
            }
            return true;
        }
    }

    @Override
    public final boolean send(RequestInfo requestInfo, OutputStream out)
            throws IOException, InterruptedException {
        // Kept so that cancel can close it.
        this.outputStream = out;
        try {
            AudioRecorder recorder = BaseApplication.getInstance().getRecorder();
            int waitCount = 0;
            while (true) {
                // Wait up to 200 x 50 ms for the recorder to start
                if (!recorder.isRecording() && !closed) {
                    if (waitCount < 200) {
                        waitCount++;
                        Thread.sleep(50L);
                        if (cancelled) {
                            return true;
                        }
                        continue;
                    }
                }
                // Captured after the wait, so the values belong to the session that is now
                // recording.
                sessionId = DsrManager.getInstance().sessionId;
                sessionStamp = DsrManager.getInstance().startTime;
                long waitStart = System.currentTimeMillis();
                PcmChunk firstChunk = null;
                // A resend has its requeued chunk ready, so failing to get it within 100 ms counts
                // as a failure.
                if (streaming) {
                    if (cancelled) {
                        return true;
                    }
                    firstChunk = (PcmChunk) chunkQueue.pollTimeout(100L);
                    if (firstChunk == null) {
                        reportFailure();
                        return true;
                    }
                } else {
                    // The first send waits for speech, close, or until elapsed time plus 1500 ms
                    // reaches maxWaitMillis. For example, with 10000 it stops waiting after 8500
                    // ms and sends whatever is queued.
                    while (!speechStarted && !closed) {
                        long elapsed = System.currentTimeMillis() - waitStart;
                        if (elapsed + SILENCE_THRESHOLD_MS >= maxWaitMillis) {
                            break;
                        }
                        if (cancelled) {
                            return true;
                        }
                        Thread.sleep(50L);
                    }
                }
                if (firstChunk == null) {
                    firstChunk = pollChunk(SILENCE_THRESHOLD_MS);
                }
                // No audio arrived: report -1 unless the transfer was cancelled.
                if (firstChunk == null) {
                    if (!cancelled) {
                        reportFailure();
                        return true;
                    }
                    return true;
                }

                // Encoded bytes collect in encodedBuffer and are written to out in batches of at
                // least flushSize.
                encodedBuffer.reset();
                encoder.writeData(firstChunk.data, firstChunk.offset, firstChunk.length);

                // Runs until the stream is closed and the queue is drained; a null poll just loops
                // again.
                while (!chunkQueue.isEmpty() || !closed) {
                    PcmChunk chunk = pollChunk(SILENCE_THRESHOLD_MS);
                    if (chunk != null) {
                        encoder.writeData(chunk.data, chunk.offset, chunk.length);
                        if (encodedBuffer.size() >= flushSize) {
                            byte[] flushedData = encodedBuffer.toByteArray();
                            out.write(flushedData);
                            encodedBuffer.reset();
                        }
                    }
                }

                // After close, write no longer queues chunks, so the bytes past flushedCount are
                // encoded here, under the same lock that write holds.
                synchronized (this) {
                    int remaining = this.count - flushedCount;
                    if (remaining > 0) {
                        encoder.writeData(this.buf, flushedCount, remaining);
                    }
                }
                // Pads and closes the last audio frame before the metadata is written.
                encoder.finish();

                // Build the trailing metadata block
                byte modeByte = Byte.parseByte(sessionId);
                byte frameType = this.mode;
                DataBuffer statusData = DsrManager.getInstance().getResult();
                if (statusData == null) {
                    statusData = BaseApplication.getInstance().getDataFactory().getBuffer();
                    BaseApplication.getInstance().getStopManager().createStop(null).loadFromData(statusData);
                }

                DataBuffer profile = ServerProxyFactory.getInstance()
                        .createProfileRequest(BaseApplication.getInstance().getDataFactory()).getItems()[0];
                DataBuffer handsetInfo = BaseApplication.getInstance().getDataFactory().getBuffer();

                byte[] statusBytes = statusData.toByteArray();
                byte[] profileBytes = profile.toByteArray();
                byte[] handsetBytes = handsetInfo.toByteArray();

                // Layout: 32 zero bytes, the mode byte, the frame type, then the status, profile
                // and handset sections, each after a 4-byte big-endian length. Example: sections
                // of 10, 20 and 0 bytes give 32+1+1+4+10+4+20+4+0 = 76, with the profile length at
                // 48 and the handset length at 72.
                int frameLen = 32 + 1 + 1 + 4 + statusBytes.length
                        + 4 + profileBytes.length + 4 + handsetBytes.length;
                byte[] frameBuf = new byte[frameLen];
                System.arraycopy(new byte[32], 0, frameBuf, 0, 32);
                frameBuf[32] = modeByte;
                frameBuf[33] = frameType;
                SpeexRecorder.writeIntBigEndian(statusBytes.length, frameBuf, 34);
                System.arraycopy(statusBytes, 0, frameBuf, 38, statusBytes.length);
                SpeexRecorder.writeIntBigEndian(profileBytes.length, frameBuf,
                        38 + statusBytes.length);
                System.arraycopy(profileBytes, 0, frameBuf, 42 + statusBytes.length,
                        profileBytes.length);
                SpeexRecorder.writeIntBigEndian(handsetBytes.length, frameBuf,
                        42 + statusBytes.length + profileBytes.length);
                System.arraycopy(handsetBytes, 0, frameBuf, 46 + statusBytes.length
                        + profileBytes.length, handsetBytes.length);

                // The metadata goes out as standalone 33-byte blocks, followed by the trailer
                // block.
                encoder.writeBlocks(frameBuf, 0, frameBuf.length);
                encoder.writeTrailer();
                byte[] finalData = encodedBuffer.toByteArray();
                out.write(finalData);
                encodedBuffer.reset();
                break;
            }
        } catch (Exception e) {
            // A stamp of -1 makes a later receive ignore the reply.
            sessionId = null;
            sessionStamp = -1L;
            if (cancelled) {
                return true;
            }
            throw e;
        }
        return true;
    }

    /**
     * Clears the queue and queues the recorded data again from the start, for a resend.
     */
    public final synchronized void flushChunks() {
        // Called before a resend: it restarts from byte 0 and queues all aligned data as one
        // chunk. For example, 100 recorded bytes give one 96-byte chunk and flushedCount 96, and
        // the 4-byte tail is left for send's final step.
        flushedCount = 0;
        synchronized (chunkQueue) {
            chunkQueue.clear();
            int available = this.count - flushedCount;
            int alignedSize = (available >> 5) << 5;
            if (alignedSize > 0) {
                PcmChunk chunk = new PcmChunk(this, this.buf, flushedCount, alignedSize);
                flushedCount += alignedSize;
                chunkQueue.put(chunk);
            }
        }
    }

    @Override
    public final void close() throws IOException {
        // closed stops write from queuing chunks and lets send finish. ByteArrayOutputStream.close
        // itself has no effect, so the data stays readable.
        closed = true;
        super.close();
    }

    @Override
    public final synchronized void write(int value) {
        write(new byte[]{(byte) value});
    }

    @Override
    public final synchronized void write(byte[] data) {
        write(data, 0, data.length);
    }

    @Override
    public final synchronized void write(byte[] data, int offset, int length) {
        // Queues only whole multiples of 32 bytes from the unqueued span. Example: count 100 and
        // flushedCount 64 give a 32-byte chunk at 64 and flushedCount 96; the remaining 4 bytes
        // wait for more data. The chunk points into buf, and when buf grows the old array still
        // holds those bytes.
        super.write(data, offset, length);
        if (!closed) {
            int available = this.count - flushedCount;
            if (available >= CHUNK_BYTES) {
                int alignedSize = (available >> 5) << 5;
                PcmChunk chunk = new PcmChunk(this, this.buf, flushedCount, alignedSize);
                flushedCount += alignedSize;
                chunkQueue.put(chunk);
            }
        }
    }
}

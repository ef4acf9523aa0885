/*
 * Takes raw PCM through write, cuts it into 320-byte frames while carrying any remainder across
 * calls, and queues each frame on a lazily started AudioFrameThread. enqueueChunk feeds a
 * ChunkWriterThread that writes through a SpeexOutputStream wrapping the recording stream. The
 * constructor builds an EndpointTracker from server-provided values, falling back to defaults.
 * markEndpoint sets timeoutHit, and from then on write drops its input. Several RecordOutput
 * setters store into differently named fields: setStartTime sets timeoutMs, and setEndTime feeds
 * getDuration.
 */
package com.fenvovel.module.audio.dsr.pcm;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.module.audio.dsr.DsrRecordingStream;
import com.fenvovel.module.audio.dsr.endpointor.EndpointDispatcher;
import com.fenvovel.module.audio.dsr.jendingpointer.endpoint.EndpointState;
import com.fenvovel.module.audio.dsr.jendingpointer.endpoint.EndpointTracker;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.LocalizedStrings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * DSR PCM输出流类
 * 用于处理PCM音频数据的编码、端点检测和存储
 * 实现了RecordOutput接口，支持录音输出
 */
public final class DsrPcmOutputStream extends OutputStream implements RecordOutput {
    /**
     * 音频帧超时时间，单位毫秒
     */
    long timeoutMs = 5000L;

    /**
     * 开始时间，单位毫秒
     */
    long startTimeMs;

    /**
     * 音频帧处理线程
     */
    AudioFrameThread frameWriter;

    /**
     * 端点分发器
     */
    EndpointDispatcher endpointDispatcher;

    /**
     * 录音停止标志
     */
    boolean cancelRequested;

    /**
     * 超时标志
     */
    boolean timeoutHit;

    /**
     * 停止标志
     */
    boolean stopRequested;

    /**
     * 线程优先级已设置标志
     */
    private boolean priorityLowered;

    /**
     * 由setEndTime设置的时间值
     */
    long speechStartMs;

    /**
     * 数据块列表
     */
    ArrayList chunks;

    /**
     * 剩余数据
     */
    byte[] leftover;

    /**
     * 待处理的帧数量
     */
    int pendingFrames;

    /**
     * 待处理字节数
     */
    int pendingBytes;

    /**
     * 端点状态
     */
    EndpointState endpointState;

    /**
     * Speex输出流
     */
    SpeexOutputStream speexStream;

    /**
     * 端点追踪器
     */
    EndpointTracker endpointDetector;

    /**
     * 上一帧时间戳
     */
    long lastFrameTime;

    /**
     * Time the first frame before speech arrived; 0 until then.
     */
    long lastTimestamp;

    /**
     * 音量
     */
    int volume;

    /**
     * 音频数据样本
     */
    int[] scratch;

    /**
     * 采样计数
     */
    int sampleCount;

    /**
     * 块写入线程
     */
    ChunkWriterThread chunkWriter;

    public DsrPcmOutputStream(DsrRecordingStream recordingStream, long startTime) {
        super();
        this.priorityLowered = false;
        this.stopRequested = false;
        this.chunks = new ArrayList();
        // 319 bytes is the largest remainder a 320-byte frame split can leave.
        this.leftover = new byte[319];
        recordingStream.mode = 3;
        // Encoded output ends up in the recording stream passed in.
        this.speexStream = new SpeexOutputStream(recordingStream);
        this.startTimeMs = startTime;
        LocalizedStrings localizedStrings = ServerProxyRegistry.getInstance().getRoute();

        // 服务端未配置（返回-1）时使用默认值
        float souFactor = 0.025F;
        int souFactorFloat = localizedStrings.lookupInt("engFactorSOU");
        if (souFactorFloat != -1) {
            // Factor keys are in thousandths: 25 gives 0.025, which EndpointConfig turns into a
            // threshold of (int)(0.025·32768) = 819.
            souFactor = (float) souFactorFloat / 1000.0F;
        }

        float eouFactor = 0.025F;
        int eouFactorFloat = localizedStrings.lookupInt("engFactorEOU");
        if (eouFactorFloat != -1) {
            eouFactor = (float) eouFactorFloat / 1000.0F;
        }

        int engRank = 10;
        int engRankInt = localizedStrings.lookupInt("engRank");
        if (engRankInt != -1) {
            engRank = engRankInt;
        }

        int maxPauseMs = 1000;
        int maxPauseMsInt = localizedStrings.lookupInt("maxIWPauseMs");
        if (maxPauseMsInt != -1) {
            maxPauseMs = maxPauseMsInt;
        }

        int startOffsetMs = 300;
        int startOffsetMsInt = localizedStrings.lookupInt("startOffsetMs");
        if (startOffsetMsInt != -1) {
            startOffsetMs = startOffsetMsInt;
        }

        int endOffsetMs = 500;
        int endOffsetMsInt = localizedStrings.lookupInt("endOffsetMs");
        if (endOffsetMsInt != -1) {
            endOffsetMs = endOffsetMsInt;
        }

        int samplingRate = localizedStrings.lookupInt("samplingRate");
        if (samplingRate == -1) {
            samplingRate = 8000;
        }

        int frameLengthMs = localizedStrings.lookupInt("frameLengthInMs");
        if (frameLengthMs == -1) {
            frameLengthMs = 20;
        }

        int frameShiftMs = localizedStrings.lookupInt("frameShiftInMs");
        if (frameShiftMs == -1) {
            frameShiftMs = 20;
        }

        // With all defaults the config works out to 160 samples per frame, 50 pause frames, 15
        // start-offset frames and 25 end-offset frames; a server frameShiftInMs of 0 would make
        // those divisions throw.
        this.endpointDetector = new EndpointTracker(samplingRate, frameLengthMs, frameShiftMs,
                souFactor, eouFactor, maxPauseMs, engRank, startOffsetMs, endOffsetMs);
        this.endpointDetector.reset();
    }

    /**
     * 将音频帧加入队列
     *
     * @param audioFrame 音频帧数据
     */
    private void enqueueFrame(byte[] audioFrame) {
        // Started on the first frame, not in the constructor.
        if (this.frameWriter == null) {
            this.frameWriter = new AudioFrameThread(this);
            this.frameWriter.start();
        }

        // Locks the same monitor the frame thread waits on, so notify wakes it after the add.
        synchronized (this.frameWriter) {
            this.frameWriter.frameQueue.add(audioFrame);
            this.frameWriter.notify();
        }
    }

    @Override
    public final OutputStream getOutputStream() {
        return this;
    }

    @Override
    public final void setStartTime(long timeMs) {
        // Stored as timeoutMs; there is no separate start-time field.
        this.timeoutMs = timeMs;
    }

    /**
     * 设置端点分发器
     *
     * @param dispatcher 端点分发器
     */
    @Override
    public final void setEndpointor(EndpointDispatcher dispatcher) {
        this.endpointDispatcher = dispatcher;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // The argument is not read; every call sets stopRequested to true.
        this.stopRequested = true;
    }

    /**
     * 将数据块加入写入队列
     *
     * @param data 待写入数据
     */
    void enqueueChunk(byte[] data) {
        // Same lazy start as the frame thread; the ChunkWriterThread is created only when the
        // first chunk arrives.
        if (this.chunkWriter == null) {
            this.chunkWriter = new ChunkWriterThread(this);
            this.chunkWriter.start();
        }

        synchronized (this.chunkWriter) {
            this.chunkWriter.queue.add(data);
            this.chunkWriter.notify();
        }
    }

    @Override
    public final long getDuration() {
        // Returns whatever setEndTime last stored, or 0 before any call.
        return this.speechStartMs;
    }

    @Override
    public final void setEndTime(long endTimeMs) {
        this.speechStartMs = endTimeMs;
    }

    @Override
    public final void setPaused(boolean isPaused) {
        // The argument is not read; every call sets cancelRequested to true.
        this.cancelRequested = true;
    }

    /**
     * 标记端点
     *
     * @param endpointTime 端点时间，单位毫秒
     */
    void markEndpoint(long endpointTime) {
        // After this, write drops all input and any framing loop in progress stops at its next
        // frame.
        this.timeoutHit = true;
        // ChunkWriterThread reads this value for the endpoint event it posts when it finishes.
        this.lastFrameTime = endpointTime;

        try {
            // Failures while checking or stopping the recorder are ignored.
            if (BaseApplication.getInstance().getRecorder().isRecording()) {
                BaseApplication.getInstance().getRecorder().stopRecording();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final synchronized void close() {
        if (this.pendingBytes > 0) {
            // Enqueues the leftover array itself, which is 319 bytes long; only its first
            // pendingBytes bytes hold carried-over PCM.
            this.enqueueFrame(this.leftover);
        }

    }

    @Override
    public final void write(int dataByte) throws IOException {
        // Only block writes are accepted.
        throw new IOException("Can't read int data");
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) {
        // The priority is set once, on the first call: 1 (Thread.MIN_PRIORITY) if the endpoint was
        // already hit, otherwise 5 (Thread.NORM_PRIORITY).
        if (this.timeoutHit) {
            if (!this.priorityLowered) {
                Thread.currentThread().setPriority(1);
                this.priorityLowered = true;
            }
        } else {
            if (!this.priorityLowered) {
                Thread.currentThread().setPriority(5);
                this.priorityLowered = true;
            }

            // Example: 100 carried bytes plus 600 new ones make 700 bytes, which yields two frames
            // and leaves 60 bytes carried forward.
            byte[] fullBuffer = new byte[this.pendingBytes + length];
            if (this.pendingBytes > 0) {
                System.arraycopy(this.leftover, 0, fullBuffer, 0, this.pendingBytes);
            }

            System.arraycopy(buffer, offset, fullBuffer, this.pendingBytes, length);
            // 按320字节（8kHz 16位 20ms）切分成帧
            int totalFrames = fullBuffer.length / 320;

            int i;
            // timeoutHit can turn true during the loop through markEndpoint, which stops framing
            // partway through the buffer.
            for (i = 0; i < totalFrames && !this.timeoutHit; ++i) {
                byte[] currentFrame = new byte[320];
                System.arraycopy(fullBuffer, i * 320, currentFrame, 0, 320);
                this.enqueueFrame(currentFrame);
            }

            if (this.timeoutHit) {
                // Once the endpoint is hit, the remaining bytes are discarded instead of carried
                // forward.
                this.pendingBytes = 0;
            } else {
                this.pendingBytes = fullBuffer.length % 320;
                if (this.pendingBytes != 0) {
                    // Here i equals totalFrames, so the copy starts just after the last full
                    // frame.
                    System.arraycopy(fullBuffer, i * 320, this.leftover, 0, this.pendingBytes);
                }
            }

        }
    }
}

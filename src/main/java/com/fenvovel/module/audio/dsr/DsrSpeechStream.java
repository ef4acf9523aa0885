/*
 * Receives a recorded byte stream of compressed speech frames and decodes each frame to 160
 * samples to measure its loudness. It uses that level to decide when speech starts and ends before
 * passing the original frame bytes on to a DsrRecordingStream. write(int) forwards the first six
 * bytes as a header, skips a further block when the settings hold no session id, then assembles
 * frames whose length comes from each frame's first byte. Each complete frame runs inline through
 * bit unpacking, a reset-pattern check and a fixed-point decoder built on the FrameProcessorBase
 * routines and the decoder state held in codecState. Before speech starts, recent frames wait in
 * frameBuffer and are flushed when a frame crosses thresholdTracker's threshold; after that,
 * frames go straight to the output until silence, maxDuration or setEnabled ends the recording.
 * reset() must run before the first frame completes, because it builds the decoder state and the
 * tracker that write relies on.
 */
package com.fenvovel.module.audio.dsr;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.record.RecordOutput;
import com.fenvovel.framework.util.DelimitedTokenizer;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.audio.dsr.endpointor.CodecFrame;
import com.fenvovel.module.audio.dsr.endpointor.EncoderState;
import com.fenvovel.module.audio.dsr.endpointor.EndpointDispatcher;
import com.fenvovel.module.audio.dsr.endpointor.ExcitationState;
import com.fenvovel.module.audio.dsr.endpointor.FixedPointLog10;
import com.fenvovel.module.audio.dsr.endpointor.FrameParams;
import com.fenvovel.module.audio.dsr.endpointor.FrameProcessorBase;
import com.fenvovel.module.audio.dsr.endpointor.LevelTracker;
import com.fenvovel.module.audio.dsr.endpointor.QuantizerState;
import com.fenvovel.module.audio.dsr.endpointor.SegmentInfo;
import com.fenvovel.module.audio.dsr.endpointor.SpeechFrameProcessor;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Serves as both the RecordOutput and the OutputStream it returns, so the recorder's bytes arrive
 * in write(int), which does all parsing, decoding, endpointing and forwarding on the calling
 * thread.
 */
public final class DsrSpeechStream extends OutputStream implements RecordOutput
{
    /**
     * Static and shared by every instance, so the threshold curve is read from the route property
     * at most once; adjustThreshold sets it in a finally block, so a failed read is never retried.
     */
    private static boolean thresholdsLoaded;
    /**
     * Holds double[]{level, threshold} points in property order; adjustThreshold takes the first
     * point after index 0 whose level exceeds the background mean, so it reads the list as sorted
     * by rising level.
     */
    private static Vector thresholdPoints = new Vector();
    /**
     * Compared against pendingFrames after speech start; once pendingFrames reaches it,
     * endRecording runs, so a value of zero or less ends the recording on the first frame counted
     * as silence.
     */
    int maxSilenceFrames;
    /**
     * Once true, write(int) discards every byte; set by endRecording and by the pre-speech
     * timeout, cleared only by reset().
     */
    private boolean finished;
    /**
     * Guards the thread-priority change so setPriority runs at most once per recording; cleared by
     * reset().
     */
    private boolean priorityBoosted;
    /**
     * Set by setEnabled whatever its argument; it is checked once per frame and ends the recording
     * at the next complete frame with a nonzero level, before or after speech start.
     */
    private boolean forceEnd;
    /**
     * Running sum of the levels of pre-speech frames; at speech start the triggering frame's level
     * is removed and the sum divided by frameCount - 1 to give the background mean that
     * adjustThreshold reads.
     */
    private double averageEnergy;
    /**
     * Level of the latest decoded frame, 20 times FixedPointLog10.log10Fixed of the integer RMS of
     * its samples; compared against thresholdTracker and reported through notifyEnergy.
     */
    private double currentEnergy;
    /**
     * Counts consecutive speech-level frames before speech start and consecutive frames counted as
     * silence after it; both endRecording and the speech start set it back to zero.
     */
    private int pendingFrames;
    /**
     * Wall-clock time in milliseconds at which speech was detected, also settable through
     * setEndTime and returned by getDuration; elapsed recording time after speech start is
     * measured from it.
     */
    private long startTime;
    /**
     * Speech decision for the latest frame only, not sticky: it is recomputed every frame from
     * thresholdTracker, so a quiet frame after speech start sets it false again.
     */
    private boolean speechStarted;
    /**
     * Time of the first nonzero-level frame seen before speech start, zero until then; the wait
     * for speech is measured from it and compared with maxDuration.
     */
    private long silenceStartTime;
    /**
     * Decides per frame whether a level counts as speech; created fresh in reset() with argument 0
     * and minLevel 0, and its threshold is moved once by adjustThreshold at speech start.
     */
    private LevelTracker thresholdTracker;
    /**
     * One limit in milliseconds used both for the wait for speech and for the recording length
     * after speech start.
     */
    private long maxDuration;
    /**
     * Receives postStartEvent at speech start and postEndpointEvent from endRecording; may be
     * null, in which case both events are skipped.
     */
    private EndpointDispatcher listener;
    // frame length in bytes, indexed by the frame type bits of the header byte
    private static int[] frameSizes = new int[]
        {
            12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0
        };
    /**
     * Counts leading stream bytes until it reaches skipCount in write(int): the first six are
     * forwarded and the rest up to skipCount dropped. It is not reset per frame, so the header is
     * handled once per recording.
     */
    private int headerCount;
    /**
     * Total length of the frame being assembled, first byte included; zero means the next byte
     * starts a new frame and fixes its length.
     */
    private int frameLength;
    /**
     * Bytes of the frame being assembled; the bit unpacker shifts these bytes in place, so after
     * decoding they no longer hold the received data and lastFrame takes its place.
     */
    private byte[] currentFrame;
    /**
     * Next write position in currentFrame; the frame is complete when it equals frameLength.
     */
    private int byteIndex;
    /**
     * Holds the decoder state in state, and between frames whether the previous frame was taken as
     * a reset frame in startIndex, the previous frame type in endIndex and the previous mode in
     * frameCount, which the next frame uses for substitution and reset checks.
     */
    private SegmentInfo codecState;
    /**
     * Number of complete frames decoded since reset(), including frames whose level was zero; used
     * as the divisor for the background mean.
     */
    private int frameCount;
    /**
     * Untouched copy of the frame bytes taken before decoding; it becomes currentFrame afterwards
     * and is what gets buffered or written to the output.
     */
    private byte[] lastFrame;
    /**
     * True once speech start has been detected, or after setPaused; switches write(int) from
     * buffering to direct writing and the level check from isSpeechLevelWithMargin to
     * isSpeechLevel.
     */
    private boolean endpointed;
    /**
     * Decoded samples of the latest frame; filled by the decoder or the reset output, then squared
     * for the level and zeroed.
     */
    private final short[] samples = new short[160];
    /**
     * Before speech start, frames waiting to be written: up to 25 below-threshold frames, dropped
     * oldest first, followed by the frame that triggers speech start; emptied into the output in
     * order at that point.
     */
    private final Vector frameBuffer = new Vector();
    // the recording stream that the header and the frames go to
    private final DsrRecordingStream output;

    /**
     * Takes the stream that receives the header and the frames; reset() must still run before
     * bytes arrive, since codecState and thresholdTracker stay null until then.
     */
    public DsrSpeechStream(final DsrRecordingStream output)
    {
        this.output = output;
    }

    /**
     * Ends the recording after speech start: marks the stream finished, passes the given duration
     * in milliseconds to the listener and closes the output, ignoring failures of either so both
     * steps always run.
     */
    private void endRecording(final long duration)
    {
        // From here on write(int) drops every byte until reset().
        finished = true;
        pendingFrames = 0;
        try
        {
            if (listener != null)
            {
                // Any exception from the listener is caught below, so closing the output is never
                // skipped.
                listener.postEndpointEvent(duration);
            }
        }
        catch (final Exception ignored)
        {
        }
        try
        {
            // An IOException on close is dropped because the recording is already marked finished.
            final DsrRecordingStream temp = this.output;
            temp.close();
        }
        catch (final IOException ignored)
        {
        }
    }

    /**
     * Sets thresholdTracker.threshold from the mean background level measured before speech
     * started.
     */
    private void adjustThreshold()
    {
        // The curve is read the first time any instance reaches speech start; later calls reuse
        // the static list.
        if (!thresholdsLoaded)
        {
            try
            {
                // Expected format: points separated by "::", each written as level$threshold and
                // parsed as doubles; for example "40$10::60$20" yields the points (40, 10) and
                // (60, 20). A missing route or property throws and is caught below.
                final String org = ServerProxyRegistry.getInstance().getRoute().getProperty("DSR_SPEECH_END_THRESHOLD");
                final DelimitedTokenizer st = new DelimitedTokenizer(org, "::");
                while (st.hasNext()) {
                    final String token = st.nextToken();
                    // Empty tokens produce no point.
                    if (token.length() > 0) {
                        final DelimitedTokenizer tokenizer = new DelimitedTokenizer(token, "$");
                        // A missing or non-numeric half throws; the catch below then ends loading,
                        // keeping the points already added.
                        final double x = Double.parseDouble(tokenizer.nextToken());
                        final double y = Double.parseDouble(tokenizer.nextToken());
                        final double[] point = {x, y};
                        thresholdPoints.addElement(point);
                    }
                }
            }
            catch (final Exception ignored) {}
            finally {
                // Set even when loading failed, so an absent or bad property is not read again and
                // the list keeps whatever was parsed before the failure.
                thresholdsLoaded = true;
            }
        }
        // Records whether an interpolation happened; otherwise the last point's threshold is used.
        boolean processed = false;
        if (thresholdPoints.size() > 0) {
            for (int i = 0; i < thresholdPoints.size(); i++) {
                final double[] point2 = (double[])thresholdPoints.elementAt(i);
                // Index 0 is never the upper point because it has no predecessor, so a mean below
                // the first level is extrapolated from the first two points. Example with points
                // (40, 10) and (60, 20): a mean of 50 gives 10 + (50 - 40) * (20 - 10) / (60 - 40)
                // = 15, and a mean of 30 gives 5.
                if (point2[0] > this.averageEnergy && i > 0) {
                    final double[] prevPoint = (double[])thresholdPoints.elementAt(i - 1);
                    // linear interpolation between the two surrounding points
                    this.thresholdTracker.threshold = prevPoint[1] + (this.averageEnergy - prevPoint[0]) * (point2[1] - prevPoint[1]) / (point2[0] - prevPoint[0]);
                    processed = true;
                    break;
                }
            }
            // No point after index 0 lies above the mean, or only one point exists, so the last
            // point's threshold is used unchanged: with the points above, a mean of 70 gives 20.
            if (!processed) {
                final double[] op = (double[])thresholdPoints.elementAt(thresholdPoints.size() - 1);
                this.thresholdTracker.threshold = op[1];
            }
        }
        else if (this.averageEnergy > 50.0) {
            // Without a curve, each unit of background mean above 50 lowers the existing threshold
            // by half a unit: a mean of 60 lowers it by 5. Means of 50 or less leave it unchanged.
            this.thresholdTracker.threshold -= (this.averageEnergy - 50.0) / 2.0;
        }
    }

    /**
     * Reports the latest level, truncated to int, minus 10 to DsrManager; results of 0 or less are
     * not reported. For a level of 25.7 the report is 25 - 10 = 15.
     */
    private void notifyEnergy()
    {
        final int energy = (int)this.currentEnergy - 10;
        if (energy > 0) {
            DsrManager.getInstance().reportLevel(energy);
        }
    }

    /**
     * The stream itself is the OutputStream, so the recorder's writes go straight to write(int).
     */
    @Override
    public final OutputStream getOutputStream()
    {
        return this;
    }

    @Override
    public final void setStartTime(final long value)
    {
        // The value stored here is the limit that elapsed time since speech start is compared
        // against, and the wait for speech from the first frame before it.
        this.maxDuration = value;
    }

    /**
     * Stores the listener for start and end events; null disables them.
     */
    @Override
    public final void setEndpointor(final EndpointDispatcher endpointor)
    {
        this.listener = endpointor;
    }

    /**
     * The argument is ignored: any call requests an end, acted on at the next complete frame with
     * a nonzero level.
     */
    @Override
    public final void setEnabled(final boolean value)
    {
        this.forceEnd = true;
    }

    /**
     * Returns startTime, the speech start time in milliseconds, not a length.
     */
    @Override
    public final long getDuration()
    {
        return this.startTime;
    }

    /**
     * Overwrites startTime; detecting speech start later overwrites it again with the current
     * time.
     */
    @Override
    public final void setEndTime(final long value)
    {
        this.startTime = value;
    }

    /**
     * The argument is ignored: any call marks the stream endpointed, so later frames skip
     * pre-speech buffering and go straight to the output, with elapsed time measured from whatever
     * startTime holds.
     */
    @Override
    public final void setPaused(final boolean value)
    {
        this.endpointed = true;
    }

    /**
     * Clears all per-recording state and rebuilds the decoder, so it must run before the first
     * frame completes and between recordings; the static threshold curve is kept.
     */
    public final void reset()
    {
        this.frameCount = 0;
        // A fresh tracker discards any threshold moved by adjustThreshold during the previous
        // recording.
        this.thresholdTracker = new LevelTracker(0);
        this.thresholdTracker.minLevel = 0.0;
        DsrRecordingStream temp = this.output;
        temp.reset();
        final Vector buffer = this.frameBuffer;
        buffer.removeAllElements();
        this.currentEnergy = 0.0;
        this.averageEnergy = 0.0;
        this.pendingFrames = 0;
        // Clearing finished and priorityBoosted lets write(int) accept bytes and change the thread
        // priority again.
        this.finished = false;
        this.priorityBoosted = false;
        this.endpointed = false;
        this.forceEnd = false;
        this.speechStarted = false;
        // With headerCount at zero the next recording's header bytes are forwarded and skipped
        // again, and the next byte after them starts a new frame.
        this.headerCount = 0;
        this.frameLength = 0;
        this.byteIndex = 0;
        this.currentFrame = null;
        this.lastFrame = null;
        // The decoder state is built as a new CodecFrame rather than cleared in place, so nothing
        // from the last recording's synthesis or filters carries over.
        final SegmentInfo segment = new SegmentInfo();
        final CodecFrame codec = new CodecFrame();
        final EncoderState encoder = codec.encoderState;
        FrameProcessorBase.fill(encoder.gainAdaptState.history, 0, 0, 7);
        encoder.gainAdaptState.counter = 0;
        encoder.gainAdaptState.hangover = 0;
        FrameProcessorBase.resetDecoder(encoder, 0);
        final ExcitationState excitation = codec.excitationState;
        excitation.quantizer = new QuantizerState();
        FrameProcessorBase.resetExcitation(excitation);
        FrameProcessorBase.resetOutput(codec.correlationState);
        // startIndex 1 sends the first frame through the short reset-pattern check, as if a reset
        // frame had just been seen; endIndex 0 and frameCount 0 act as a previous frame type and
        // mode of 0.
        segment.state = codec;
        segment.startIndex = 1;
        segment.endIndex = 0;
        segment.frameCount = 0;
        this.codecState = segment;
        // Zero means the wait for speech has not begun; the first nonzero-level frame sets it.
        this.silenceStartTime = 0L;
    }

    /**
     * Only delegates to OutputStream.flush, which does nothing; the wrapped output is not flushed
     * here.
     */
    @Override
    public final void flush() throws IOException
    {
        super.flush();
    }

    /**
     * Takes one byte of the recorded stream in the low 8 bits of thread. Header bytes are passed
     * on or dropped, frame bytes collected, and each complete frame is decoded, measured and then
     * buffered, written or dropped.
     */
    @Override
    public final void write(final int thread) throws IOException
    {
        if (!this.finished) {
            if (!this.priorityBoosted) {
                // Sets the recording thread to normal priority (5) once per recording, on the
                // first byte received.
                Thread.currentThread().setPriority(5);
                this.priorityBoosted = true;
            }
            // With no session id, 38 header bytes are consumed, of which the last 32 are dropped;
            // with one, skipCount equals 6 and nothing is dropped.
            final int skipCount = (AppSettings.getInstance().sessionId.length() == 0) ? 38 : 6;
            // The first six bytes are always forwarded unchanged, before any frame.
            if (this.headerCount < 6) {
                ++this.headerCount;
                DsrRecordingStream temp = this.output;
                temp.write(thread);
            }
            else if (this.headerCount < skipCount) {
                // Bytes 7 through skipCount are consumed without being forwarded.
                ++this.headerCount;
            }
            else {
                // A zero frameLength means this byte is the first of a new frame: its bits 3 and
                // up select the payload length from frameSizes, plus one for this byte itself.
                // Example: a first byte of 0x3C gives index 7 and a length of 31 + 1 = 32 bytes.
                if (this.frameLength == 0) {
                    this.frameLength = DsrSpeechStream.frameSizes[(thread & 0xFF) >> 3] + 1;
                    this.byteIndex = 0;
                    // New arrays per frame matter because frameBuffer keeps references to earlier
                    // frame arrays; reusing them would overwrite frames still waiting to be
                    // written.
                    this.currentFrame = new byte[this.frameLength];
                    this.lastFrame = new byte[this.frameLength];
                }
                this.currentFrame[this.byteIndex++] = (byte)thread;
                if (this.byteIndex == this.frameLength) {
                    // frameCount includes every complete frame, whatever its level.
                    ++this.frameCount;
                    // The copy is taken before unpacking, because the unpacker below shifts
                    // currentFrame's bytes in place.
                    System.arraycopy(this.currentFrame, 0, this.lastFrame, 0, this.frameLength);
                    final SegmentInfo segment = this.codecState;
                    final byte[] currentFrame = this.currentFrame;
                    // One-element arrays act as mutable holders for values set inside the branches
                    // below.
                    final int[] receivedMode = { 0 };
                    final short[] params = new short[57];
                    final int[] frameTypeHolder = new int[1];
                    int resetCheck = 1;
                    final short[] qualityBit = new short[1];
                    // clear the parameter buffer by repeatedly doubling the copied range
                    if (params != null && params.length > 0) {
                        params[0] = 0;
                        // Starting from params[0], each pass copies the cleared prefix onto the
                        // next block, doubling the cleared length: 1, 2, 4, 8, 16, 32, then capped
                        // at 57. The loop variable is the static FrameProcessorBase.copyLength, so
                        // that shared field changes on every frame.
                        for (int filled = 1; filled < 57; filled = FrameProcessorBase.copyLength) {
                            if ((FrameProcessorBase.copyLength = filled << 1) > 57) {
                                FrameProcessorBase.copyLength = 57;
                            }
                            System.arraycopy(params, 0, params, filled + 0, FrameProcessorBase.copyLength - filled);
                        }
                    }
                    // Bit 2 of the first byte is the quality bit; when it is 0 the frame types are
                    // changed below.
                    qualityBit[0] = (short)(currentFrame[0] >> 2 & 0x1);
                    // Bits 3 to 6 give the mode that picks the bit-order table below; mode 15 and
                    // modes 9 to 14 carry no parameters and get frame types 7 and 3.
                    int mode = (currentFrame[0] >> 3 & 0xF);
                    // The payload starts after the first byte.
                    int byteOffset = 0 + 1;
                    // unpack the frame bits into the parameter array
                    if (mode == 8) {
                        // Each table entry pair is (parameter index, weight): a set bit adds the
                        // weight to that parameter, so a parameter's bits can sit anywhere in the
                        // frame. The top bit of the current byte is tested, then the byte is
                        // shifted left, except after every eighth bit, when the next byte is taken
                        // instead.
                        final short[] table = SpeechFrameProcessor.sidBitOrder;
                        int tableIndex = 0;
                        // 35 bits are read from bytes 1 to 5; after the loop byte 5 has been
                        // shifted three times, so its top bit is the 36th payload bit.
                        for (int bit = 1; bit < 36; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        // The 36th bit selects frame type 4 when clear and 5 when set.
                        frameTypeHolder[0] = 4;
                        if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                            frameTypeHolder[0] = 5;
                        }
                        // The next three bits give a mode stored with bits 0 and 2 swapped: a
                        // field of 0b001 becomes 4 and 0b110 becomes 3.
                        receivedMode[0] = (currentFrame[byteOffset] >> 4 & 0x7);
                        receivedMode[0] = ((receivedMode[0] & 0x1) << 2 | (receivedMode[0] & 0x2) | (receivedMode[0] & 0x4) >> 2);
                    }
                    else if (mode == 15) {
                        // No payload is read; the previous mode is chosen below.
                        frameTypeHolder[0] = 7;
                    }
                    else if (mode == 0) {
                        // Mode 0 reads 95 bits, ending in byte 12 of its 13-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode0;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 96; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        // Frame type 0 marks a speech frame with all its parameters; the quality
                        // and reset checks below may still change it.
                        frameTypeHolder[0] = 0;
                    }
                    else if (mode == 1) {
                        // Mode 1 reads 103 bits, ending in byte 13 of its 14-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode1;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 104; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        frameTypeHolder[0] = 0;
                    }
                    else if (mode == 2) {
                        // Mode 2 reads 118 bits, ending in byte 15 of its 16-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode2;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 119; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        frameTypeHolder[0] = 0;
                    }
                    else if (mode == 3) {
                        // Mode 3 reads 134 bits, ending in byte 17 of its 18-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode3;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 135; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        frameTypeHolder[0] = 0;
                    }
                    else if (mode == 4) {
                        // Mode 4 reads 148 bits, ending in byte 19 of its 20-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode4;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 149; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        frameTypeHolder[0] = 0;
                    }
                    else if (mode == 5) {
                        // Mode 5 reads 159 bits, ending in byte 20 of its 21-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode5;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 160; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        frameTypeHolder[0] = 0;
                    }
                    else if (mode == 6) {
                        // Mode 6 reads 204 bits, ending in byte 26 of its 27-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode6;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 205; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        frameTypeHolder[0] = 0;
                    }
                    else if (mode == 7) {
                        // Mode 7 reads 244 bits, ending in byte 31 of its 32-byte frame.
                        final short[] table = SpeechFrameProcessor.bitOrderMode7;
                        int tableIndex = 0;
                        for (int bit = 1; bit < 245; bit++) {
                            if ((currentFrame[byteOffset] & 0x80) != 0x0) {
                                params[table[tableIndex]] = (short)(params[table[tableIndex]] + table[tableIndex + 1]);
                            }
                            tableIndex += 2;
                            if (bit % 8 != 0) {
                                currentFrame[byteOffset] <<= 1;
                            }
                            else {
                                byteOffset++;
                            }
                        }
                        frameTypeHolder[0] = 0;
                    }
                    else {
                        // Modes 9 to 14 become frame type 3 with no parameters.
                        frameTypeHolder[0] = 3;
                    }
                    // Quality bit clear: modes 0 to 7 become frame type 3 and keep their mode;
                    // modes 8 to 14 become type 6 and take the previous mode from
                    // segment.frameCount; a mode-15 frame stays type 7 and keeps mode 15.
                    if ((1 - qualityBit[0]) == 1) {
                        if (mode <= 7) {
                            frameTypeHolder[0] = 3;
                        }
                        else if (frameTypeHolder[0] != 7) {
                            frameTypeHolder[0] = 6;
                            mode = segment.frameCount;
                        }
                    }
                    else {
                        // Quality bit set: mode-8 frames take the mode carried in their own bits,
                        // type-7 frames take the previous mode, and type-3 frames take the
                        // previous mode and become type 6 when the previous frame type in
                        // segment.endIndex was 4 or higher.
                        if (frameTypeHolder[0] == 4 || frameTypeHolder[0] == 5) {
                            mode = receivedMode[0];
                        }
                        else if (frameTypeHolder[0] == 7) {
                            mode = segment.frameCount;
                        }
                        if (frameTypeHolder[0] == 3) {
                            mode = segment.frameCount;
                            if (segment.endIndex >= 4) {
                                frameTypeHolder[0] = 6;
                            }
                        }
                    }
                    // compare the leading parameters against the reset frame of this mode
                    if (segment.startIndex == 1) {
                        short[] pattern;
                        int patternLength;
                        switch (mode) {
                            case 0: {
                                pattern = SpeechFrameProcessor.resetFrameMode0;
                                patternLength = 7;
                                break;
                            }
                            case 1: {
                                pattern = SpeechFrameProcessor.resetFrameMode1;
                                patternLength = 7;
                                break;
                            }
                            case 2: {
                                pattern = SpeechFrameProcessor.resetFrameMode2;
                                patternLength = 7;
                                break;
                            }
                            case 3: {
                                pattern = SpeechFrameProcessor.resetFrameMode3;
                                patternLength = 7;
                                break;
                            }
                            case 4: {
                                pattern = SpeechFrameProcessor.resetFrameMode4;
                                patternLength = 7;
                                break;
                            }
                            case 5: {
                                pattern = SpeechFrameProcessor.resetFrameMode5;
                                patternLength = 8;
                                break;
                            }
                            case 6: {
                                pattern = SpeechFrameProcessor.resetFrameMode6;
                                patternLength = 12;
                                break;
                            }
                            case 7: {
                                pattern = SpeechFrameProcessor.resetFrameMode7;
                                patternLength = 18;
                                break;
                            }
                            default: {
                                pattern = null;
                                patternLength = 0;
                                break;
                            }
                        }
                        for (int k = 0; k < patternLength; k++) {
                            // XOR is zero only for equal values, so the first differing parameter
                            // leaves resetCheck nonzero and stops the loop.
                            resetCheck = params[k] ^ pattern[k];
                            if (resetCheck != 0) {
                                break;
                            }
                        }
                    }
                    // A matching frame right after a reset frame is not decoded: every sample is
                    // set to 8, and the decoder state is reset again further down.
                    if (resetCheck == 0 && segment.startIndex != 0) {
                        for (int k = 0; k < 160; k++) {
                            this.samples[k] = 8;
                        }
                    }
                    else {
                        // Full decode path; the working arrays are per frame, while state that
                        // must last between frames lives in codec.encoderState.
                        final CodecFrame codec = segment.state;
                        final int frameType = frameTypeHolder[0];
                        // Room for four subframes of filter coefficients, written at offsets 0,
                        // 11, 22 and 33.
                        final int[] coefficients = new int[44];
                        // 160 output samples, four subframes of 40.
                        final int[] synthesized = new int[160];
                        final EncoderState decoder = codec.encoderState;
                        final int[] lsp = new int[10];
                        final int[] lspMid = new int[10];
                        final int[] oldLsp = new int[10];
                        final int[] interpolatedLsp = new int[10];
                        final int[] innovation = new int[40];
                        final int[] enhancedExcitation = new int[40];
                        final int[] excitation = new int[40];
                        final int[] fraction = new int[1];
                        final int[] lag = new int[1];
                        final int[] temp = new int[1];
                        final int[] codeGain = new int[1];
                        final int[] pitchGain = new int[1];
                        int badFrame = 0;
                        final FrameParams dtx = decoder.dtxState;
                        int silenceState;
                        // Since & binds tighter than |, this reads: a type listed in
                        // silenceFrameTypes, or a type listed in badFrameTypes while the stored
                        // silence state is nonzero. Such frames get silence state 1, or 2 when the
                        // stored state was 2 and the type is in repeatFrameTypes.
                        if (((FrameProcessorBase.silenceFrameTypes[frameType] != '\0' ? 1 : 0) | (dtx.state != 0 ? 1 : 0)
                                & (FrameProcessorBase.badFrameTypes[frameType] != '\0' ? 1 : 0)) != 0) {
                            silenceState = 1;
                            if (((dtx.state == 2 ? 1 : 0)
                                    & (FrameProcessorBase.repeatFrameTypes[frameType] != '\0' ? 1 : 0)) != 0) {
                                silenceState = 2;
                            }
                            // Counts consecutive frames handled as silence; past 50 of them any
                            // type but 5 forces state 2, so the 51st such frame of type 6 gives
                            // state 2.
                            dtx.erasedCount++;
                            if (((frameType != 5 ? 1 : 0) & (dtx.erasedCount > 50 ? 1 : 0)) != 0) {
                                silenceState = 2;
                            }
                        }
                        else {
                            // Any frame decoded as speech clears that count.
                            silenceState = 0;
                            dtx.erasedCount = 0;
                        }
                        // A type-5 frame while no update is pending restarts the update counter
                        // just before it is incremented, so it reads 1 afterwards.
                        if (((dtx.updatePending == 0 ? 1 : 0) & (frameType == 5 ? 1 : 0)) != 0) {
                            dtx.sinceUpdate = 0;
                        }
                        dtx.sinceUpdate++;
                        dtx.updateFlag = 0;
                        int sidUpdate = 0;
                        // sidUpdate is set for types listed in hangoverFrameTypes, except a type-7
                        // frame decoded as speech.
                        if (FrameProcessorBase.hangoverFrameTypes[frameType] != '\0') {
                            sidUpdate = 1;
                            if (((frameType == 7 ? 1 : 0) & (silenceState == 0 ? 1 : 0)) != 0) {
                                sidUpdate = 0;
                            }
                        }
                        // Frames without sidUpdate refill the hangover count to 7. With sidUpdate,
                        // more than 30 frames since the last update set updateFlag and restart
                        // both counters; otherwise the hangover count drops by one per frame, and
                        // at zero the update counter restarts instead.
                        if (sidUpdate == 0) {
                            dtx.hangoverCount = 7;
                        }
                        else if (dtx.sinceUpdate > 30) {
                            dtx.updateFlag = 1;
                            dtx.sinceUpdate = 0;
                            dtx.hangoverCount = 0;
                        }
                        else if (dtx.hangoverCount == 0) {
                            dtx.sinceUpdate = 0;
                        }
                        else {
                            dtx.hangoverCount--;
                        }
                        // In silence handling, types 4, 5 and 6 set sidFrame; only type 5 also
                        // sets validData, and type 6 clears any updateFlag set above.
                        if (silenceState != 0) {
                            dtx.sidFrame = 0;
                            dtx.validData = 0;
                            if (frameType == 4) {
                                dtx.sidFrame = 1;
                            }
                            else if (frameType == 5) {
                                dtx.sidFrame = 1;
                                dtx.validData = 1;
                            }
                            else if (frameType == 6) {
                                dtx.sidFrame = 1;
                                dtx.updateFlag = 0;
                            }
                        }
                        // Silence path: no excitation or pitch is decoded; decodeSilenceFrame gets
                        // the sample and coefficient buffers along with the stored silence
                        // parameters, and the LSP state then goes through convertLsp with
                        // previousLsp and into the running average.
                        if (silenceState != 0) {
                            FrameProcessorBase.resetDecoder(decoder, 8);
                            FrameProcessorBase.decodeSilenceFrame(decoder.dtxState, decoder.synthesisMemory, 0, decoder.lspState,
                                    decoder.gainPredictor, decoder.gainAdaptState, silenceState, mode, params, synthesized,
                                    coefficients);
                            FrameProcessorBase.convertLsp(decoder.lspState.lsp, 0, decoder.previousLsp, 0);
                            FrameProcessorBase.updateLspAverage(decoder.lspAverage, decoder.lspState.lsp, 0);
                            // The silence state is stored so the next frame's checks above and the
                            // bad-frame state below can see it.
                            decoder.dtxState.state = silenceState;
                        }
                        else {
                            int degradedFrame;
                            // Bad frame types: type 3 keeps the parameters it has, every other bad
                            // type gets pseudo-random ones.
                            if (FrameProcessorBase.badFrameTypes[frameType] != '\0') {
                                badFrame = 1;
                                if (frameType != 3) {
                                    // replace the parameters of a bad frame with pseudo-random values
                                    final short[] seed = new short[1];
                                    // seed is a new array, so it starts at 0 every time and this
                                    // step always yields 13849; randomIndex therefore always
                                    // starts at 13849 & 0x7f = 25.
                                    seed[0] = (short) (int) (seed[0] * 31821 + 13849L);
                                    final int[] randomTable = FrameProcessorBase.randomParams;
                                    int randomIndex = seed[0] & 0x7f;
                                    // The counts 17, 19, 23, 39 and 57 match the full
                                    // reset-pattern lengths used after decoding, one entry per
                                    // parameter of the mode.
                                    switch (mode) {
                                        case 0: {
                                            int k = 0;
                                            while (k < 17) {
                                                // ~(65535 << n) clears bits n through n + 15, so a
                                                // table entry below 65536 keeps only its low n bits:
                                                // with n = 3 an entry of 13 becomes 5. Each
                                                // parameter takes the next table entry.
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode0[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            int k = 0;
                                            while (k < 19) {
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode1[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        case 2: {
                                            int k = 0;
                                            while (k < 19) {
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode2[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        case 3: {
                                            int k = 0;
                                            while (k < 19) {
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode3[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        case 4: {
                                            int k = 0;
                                            while (k < 19) {
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode4[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        case 5: {
                                            int k = 0;
                                            while (k < 23) {
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode5[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        case 6: {
                                            int k = 0;
                                            while (k < 39) {
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode6[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        case 7: {
                                            int k = 0;
                                            while (k < 57) {
                                                params[k] = (short) (randomTable[randomIndex] & ~(65535
                                                        << FrameProcessorBase.paramBitsMode7[k]));
                                                k++;
                                                randomIndex++;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    degradedFrame = 0;
                                    badFrame = 1;
                                }
                                else {
                                    degradedFrame = 0;
                                }
                            }
                            else if (frameType == 1) {
                                // Type 1 decodes normally but marks the frame as degraded, which
                                // feeds the gain smoothing and energy control below.
                                degradedFrame = 1;
                                badFrame = 0;
                            }
                            else {
                                degradedFrame = 0;
                            }
                            // badFrameState counts consecutive bad frames up to 6; a good frame
                            // drops 6 to 5 and anything else to 0. Example: bad, bad, good gives
                            // 1, 2, 0; seven bad frames then a good one give 6 and then 5.
                            if (badFrame != 0) {
                                decoder.badFrameState++;
                            }
                            else if (decoder.badFrameState == 6) {
                                decoder.badFrameState = 5;
                            }
                            else {
                                decoder.badFrameState = 0;
                            }
                            if (decoder.badFrameState > 6) {
                                decoder.badFrameState = 6;
                            }
                            // A frame after silence handling starts at state 5, with
                            // previousBadFrame 0 after silence state 1 and 1 after state 2.
                            if (decoder.dtxState.state == 1) {
                                decoder.badFrameState = 5;
                                decoder.previousBadFrame = 0;
                            }
                            else if (decoder.dtxState.state == 2) {
                                decoder.badFrameState = 5;
                                decoder.previousBadFrame = 1;
                            }
                            // oldLsp keeps the LSP set from before this frame, for interpolateLsp
                            // in each subframe.
                            FrameProcessorBase.copy(oldLsp, 0, decoder.lspState.lsp, 0, 10);
                            int paramIndex;
                            // Modes 0 to 6 carry one LSP set in parameters 0 to 2; the four
                            // subframes use 1/4, 1/2, 3/4 and all of the new set mixed with the
                            // previous one. Example: previous 1000 and new 2000 give 1250, 1500,
                            // 1750 and 2000.
                            if (mode != 7) {
                                FrameProcessorBase.decodeLsp(decoder.lspState, mode, badFrame, params, 0, lsp);
                                paramIndex = 0 + 3;
                                final int[] previousLsp = decoder.previousLsp;
                                final int[] interpolated = new int[10];
                                for (int k = 0; k < 10; k++) {
                                    interpolated[k] = (lsp[k] >> 2) + (previousLsp[k] - (previousLsp[k] >> 2));
                                }
                                FrameProcessorBase.lspToCoefficients(interpolated, coefficients, 0);
                                int coefficientOffset = 0 + 11;
                                for (int k = 0; k < 10; k++) {
                                    interpolated[k] = (previousLsp[k] >> 1) + (lsp[k] >> 1);
                                }
                                FrameProcessorBase.lspToCoefficients(interpolated, coefficients, coefficientOffset);
                                coefficientOffset += 11;
                                for (int k = 0; k < 10; k++) {
                                    interpolated[k] = (previousLsp[k] >> 2) + (lsp[k] - (lsp[k] >> 2));
                                }
                                FrameProcessorBase.lspToCoefficients(interpolated, coefficients, coefficientOffset);
                                FrameProcessorBase.lspToCoefficients(lsp, coefficients, coefficientOffset + 11);
                            }
                            else {
                                // Mode 7 carries two LSP sets in parameters 0 to 4: lspMid for the
                                // second subframe and lsp for the fourth, with the first and third
                                // using averages with their neighbours. Example: previous 1000,
                                // mid 1400 and last 2000 give 1200, 1400, 1700 and 2000.
                                FrameProcessorBase.decodeLspPair(decoder.lspState, (short) badFrame, params, 0, lspMid, 0, lsp, 0);
                                paramIndex = 0 + 5;
                                final int[] previousLsp = decoder.previousLsp;
                                final int[] interpolated = new int[10];
                                for (int k = 0; k < 10; k++) {
                                    interpolated[k] = (lspMid[k] >> 1) + (previousLsp[k] >> 1);
                                }
                                FrameProcessorBase.lspToCoefficients(interpolated, coefficients, 0);
                                int coefficientOffset = 0 + 11;
                                FrameProcessorBase.lspToCoefficients(lspMid, coefficients, coefficientOffset);
                                int nextOffset = coefficientOffset + 11;
                                for (int k = 0; k < 10; k++) {
                                    interpolated[k] = (lspMid[k] >> 1) + (lsp[k] >> 1);
                                }
                                FrameProcessorBase.lspToCoefficients(interpolated, coefficients, nextOffset);
                                nextOffset += 11;
                                FrameProcessorBase.lspToCoefficients(lsp, coefficients, nextOffset);
                            }
                            // previousLsp now holds this frame's final set, for the next frame's
                            // interpolation.
                            FrameProcessorBase.copy(decoder.previousLsp, 0, lsp, 0, 10);
                            // evenSubframe toggles 1, 0, 1, 0, and gainIndex lives outside the
                            // loop so mode 0 can reuse an even subframe's gain index in the
                            // following odd one.
                            int evenSubframe = 0;
                            int subframeIndex = -1;
                            int coefficientIndex = 0;
                            short gainIndex = 0;
                            // four subframes of 40 samples each
                            for (int subframeStart = 0; subframeStart < 160; subframeStart += 40) {
                                subframeIndex++;
                                evenSubframe = 1 - evenSubframe;
                                int lagSubframe;
                                // The third subframe's lag is coded absolutely, like the first,
                                // except in modes 0 and 1, where it is relative like the second
                                // and fourth.
                                if (subframeStart == 80 && ((mode != 0 ? 1 : 0) & (mode != 1 ? 1 : 0)) != 0) {
                                    lagSubframe = 0;
                                }
                                else {
                                    lagSubframe = subframeStart;
                                }
                                // paramIndex walks through params subframe by subframe: lag first,
                                // then codebook, then gains.
                                int nextParam = paramIndex + 1;
                                final short lagParam = params[paramIndex];
                                if (mode != 7) {
                                    // Modes 0 to 3 use the short delta code for relative lags;
                                    // modes 4 to 6 use the window code.
                                    int deltaCoded = 0;
                                    if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
                                        deltaCoded = 1;
                                    }
                                    int lagBelow;
                                    int lagRange;
                                    // The relative-lag window starts lagBelow under the previous
                                    // lag and spans lagRange + 1 values inside 20 to 143. Example:
                                    // a previous lag of 60 gives 55 to 64, or 50 to 69 in mode 5;
                                    // a previous lag of 140 is pushed down to 134 to 143.
                                    if (mode == 5) {
                                        lagBelow = 10;
                                        lagRange = 19;
                                    }
                                    else {
                                        lagBelow = 5;
                                        lagRange = 9;
                                    }
                                    int lagMin = decoder.previousLag - lagBelow;
                                    if (lagMin < 20) {
                                        lagMin = 20;
                                    }
                                    int lagMax = lagMin + lagRange;
                                    if (lagMax > 143) {
                                        lagMin = 143 - lagRange;
                                        lagMax = 143;
                                    }
                                    int previousLag = decoder.previousLag;
                                    if (lagSubframe == 0) {
                                        // Absolute lags: codes below 197 hold three values per
                                        // integer lag, since 10923/32768 is about one third.
                                        // Example: 100 gives lag ((102 * 10923) >> 15) + 19 = 53
                                        // and fraction 100 - 159 + 58 = -1; codes of 197 and above
                                        // are integer lags, so 200 gives 88.
                                        if (lagParam < 197) {
                                            lag[0] = ((lagParam + 2) * 10923 >> 15) + 19;
                                            fraction[0] = lagParam - (lag[0] + lag[0] + lag[0]) + 58;
                                        }
                                        else {
                                            lag[0] = lagParam - 112;
                                            fraction[0] = 0;
                                        }
                                    }
                                    else if (deltaCoded == 0) {
                                        // Window code: quotient is about (code + 2) / 3 - 1, added
                                        // to lagMin. Example: code 10 gives quotient 3, lag lagMin
                                        // + 3 and fraction 10 - 2 - 9 = -1.
                                        final int quotient = ((lagParam + 2) * 10923 >> 15) - 1;
                                        lag[0] = lagMin + quotient;
                                        fraction[0] = lagParam - 2 - (quotient + (quotient + quotient));
                                    }
                                    else {
                                        // With the range of 9 that the delta modes always get,
                                        // these two clamps together set previousLag to lagMin + 5;
                                        // lagMin 55 gives 60.
                                        if (previousLag - lagMin > 5) {
                                            previousLag = lagMin + 5;
                                        }
                                        if (lagMax - previousLag > 4) {
                                            previousLag = lagMax - 4;
                                        }
                                        // Codes 0 to 3 give integer lags 5 to 2 below the centre,
                                        // 4 to 11 fractional lags near it, 12 and up integer lags
                                        // above it. Example: code 8 gives quotient ((3 * 10923) >>
                                        // 15) - 1 = 0, so the centre with fraction -1; code 14
                                        // gives the centre plus 3.
                                        if (lagParam < 4) {
                                            lag[0] = previousLag - 5 + lagParam;
                                            fraction[0] = 0;
                                        }
                                        else if (lagParam < 12) {
                                            final int quotient = ((lagParam - 5) * 10923 >> 15) - 1;
                                            lag[0] = previousLag + quotient;
                                            fraction[0] = lagParam - 9 - (quotient + quotient + quotient);
                                        }
                                        else {
                                            lag[0] = previousLag + (lagParam - 12) + 1;
                                            fraction[0] = 0;
                                        }
                                    }
                                    // The decoded lag is kept even for bad frames, so stationary
                                    // background can fall back to it below.
                                    decoder.decodedLag = lag[0];
                                    // Bad frames replace the lag with the previous lag plus 1,
                                    // capped at 143 and stored back, with no fraction; in modes 0
                                    // to 2 with backgroundFlag set and stationaryCount above 4 the
                                    // decoded lag is used instead.
                                    if (badFrame != 0) {
                                        if (decoder.previousLag < 143) {
                                            decoder.previousLag++;
                                        }
                                        lag[0] = decoder.previousLag;
                                        fraction[0] = 0;
                                        if (((decoder.backgroundFlag != 0 ? 1 : 0) & (decoder.stationaryCount > 4 ? 1 : 0)
                                                & (mode != 0 && mode != 1 && mode != 2 ? 0 : 1)) != 0) {
                                            lag[0] = decoder.decodedLag;
                                        }
                                    }
                                    // The 40 values at excitationBuffer[excitationOffset] read
                                    // below as the pitch part are produced here from lag and
                                    // fraction.
                                    FrameProcessorBase.predictLongTerm(decoder.excitationBuffer, decoder.excitationOffset, lag[0], fraction[0], 1);
                                }
                                else {
                                    // Mode 7 decodes lags between 18 and 143 through
                                    // decodePitchLag; a bad frame, or a relative code above 60,
                                    // falls back to the previous integer lag.
                                    FrameProcessorBase.decodePitchLag(lagParam, 18, 143, lagSubframe, lag, 0, fraction, 0);
                                    if (badFrame != 0 || ((lagSubframe != 0 ? 1 : 0) & (lagParam > 60 ? 1 : 0)) != 0) {
                                        decoder.decodedLag = lag[0];
                                        lag[0] = decoder.previousLag;
                                        fraction[0] = 0;
                                    }
                                    FrameProcessorBase.predictLongTerm(decoder.excitationBuffer, decoder.excitationOffset, lag[0], fraction[0], 0);
                                }
                                int sharpGain;
                                // Each mode decodes its innovation from its own parameters: two
                                // for modes 0 to 5, seven for mode 6 and ten for mode 7. sharpGain
                                // is twice the last pitch gain, or for mode 7 twice this
                                // subframe's pitch gain saturated at 32767.
                                if (mode != 0 && mode != 1) {
                                    if (mode == 2) {
                                        final int secondIndex = nextParam + 1;
                                        final short firstParam = params[nextParam];
                                        FrameProcessorBase.decodeCodebookMode2(params[secondIndex], firstParam, innovation, 0);
                                        sharpGain = decoder.lastPitchGain << 1;
                                        nextParam = secondIndex + 1;
                                    }
                                    else if (mode == 3) {
                                        final int secondIndex = nextParam + 1;
                                        final short firstParam = params[nextParam];
                                        FrameProcessorBase.decodeCodebookMode3(params[secondIndex], firstParam, innovation, 0);
                                        sharpGain = decoder.lastPitchGain << 1;
                                        nextParam = secondIndex + 1;
                                    }
                                    else if (mode <= 5) {
                                        final int secondIndex = nextParam + 1;
                                        final short firstParam = params[nextParam];
                                        FrameProcessorBase.decodeCodebookMode4(params[secondIndex], firstParam, innovation, 0);
                                        sharpGain = decoder.lastPitchGain << 1;
                                        nextParam = secondIndex + 1;
                                    }
                                    else if (mode == 6) {
                                        FrameProcessorBase.decodeCodebookMode6(params, nextParam, innovation, 0);
                                        nextParam += 7;
                                        sharpGain = decoder.lastPitchGain << 1;
                                    }
                                    else {
                                        final int secondIndex = nextParam + 1;
                                        final short firstParam = params[nextParam];
                                        // Mode 7 gets its pitch gain here, before the codebook, so
                                        // this subframe's gain can sharpen the innovation; a bad
                                        // frame gets a concealed gain instead.
                                        if (badFrame != 0) {
                                            FrameProcessorBase.concealPitchGain(decoder.pitchGainState, decoder.badFrameState, pitchGain, 0);
                                        }
                                        else {
                                            pitchGain[0] = FrameProcessorBase.decodePitchGain(mode, firstParam);
                                        }
                                        FrameProcessorBase.updatePitchGain(decoder.pitchGainState, badFrame, decoder.previousBadFrame, pitchGain, 0);
                                        FrameProcessorBase.decodeCodebookMode7(params, secondIndex, innovation, 0);
                                        nextParam = secondIndex + 10;
                                        final int gainValue = pitchGain[0];
                                        if (gainValue > 16383) {
                                            sharpGain = 32767;
                                        }
                                        else {
                                            sharpGain = gainValue << 1;
                                        }
                                    }
                                }
                                else {
                                    final int secondIndex = nextParam + 1;
                                    final short firstParam = params[nextParam];
                                    FrameProcessorBase.decodeCodebookMode0(subframeIndex, params[secondIndex], firstParam, innovation, 0);
                                    sharpGain = decoder.lastPitchGain << 1;
                                    nextParam = secondIndex + 1;
                                }
                                // Pitch sharpening: each sample from lag onward gains
                                // sharpGain/32768 of the sample lag positions earlier, using
                                // values already sharpened; with a lag of 40 or more nothing
                                // changes, and sharpGain 16384 adds half.
                                for (int i = lag[0]; i < 40; i++) {
                                    temp[0] = innovation[i - lag[0]] * sharpGain >> 15;
                                    innovation[i] += temp[0];
                                }
                                int limitedGain;
                                // Mode 0 sends a gain index only in even subframes (first and
                                // third); the odd subframe after it reuses gainIndex, and
                                // evenSubframe tells decodeGains which of the two it is.
                                if (mode == 0) {
                                    if (evenSubframe != 0) {
                                        paramIndex = nextParam + 1;
                                        gainIndex = params[nextParam];
                                    }
                                    else {
                                        paramIndex = nextParam;
                                    }
                                    if (badFrame == 0) {
                                        FrameProcessorBase.decodeGains(decoder.gainPredictor, mode, gainIndex, innovation, 0, evenSubframe, pitchGain, 0,
                                                codeGain, 0);
                                    }
                                    else {
                                        FrameProcessorBase.concealPitchGain(decoder.pitchGainState, decoder.badFrameState, pitchGain, 0);
                                        FrameProcessorBase.concealCodeGain(decoder.codeGainState, decoder.gainPredictor, decoder.badFrameState, codeGain, 0);
                                    }
                                    FrameProcessorBase.updatePitchGain(decoder.pitchGainState, badFrame, decoder.previousBadFrame, pitchGain, 0);
                                    FrameProcessorBase.updateCodeGain(decoder.codeGainState, (short) badFrame, decoder.previousBadFrame, codeGain, 0);
                                    limitedGain = pitchGain[0];
                                    // The copy used for enhancement is capped at 13017; pitchGain
                                    // itself is not.
                                    if (limitedGain > 13017) {
                                        limitedGain = 13017;
                                    }
                                }
                                else if (mode > 4 && mode != 6) {
                                    final int gainParamIndex = nextParam + 1;
                                    final short gainParam = params[nextParam];
                                    if (mode == 5) {
                                        if (badFrame != 0) {
                                            FrameProcessorBase.concealPitchGain(decoder.pitchGainState, decoder.badFrameState, pitchGain, 0);
                                        }
                                        else {
                                            pitchGain[0] = FrameProcessorBase.decodePitchGain(mode, gainParam);
                                        }
                                        FrameProcessorBase.updatePitchGain(decoder.pitchGainState, badFrame, decoder.previousBadFrame, pitchGain, 0);
                                        paramIndex = gainParamIndex + 1;
                                        final short codeGainParam = params[gainParamIndex];
                                        if (badFrame == 0) {
                                            FrameProcessorBase.decodeCodeGain(decoder.gainPredictor, mode, codeGainParam, innovation, 0, codeGain, 0);
                                        }
                                        else {
                                            FrameProcessorBase.concealCodeGain(decoder.codeGainState, decoder.gainPredictor, decoder.badFrameState, codeGain, 0);
                                        }
                                        FrameProcessorBase.updateCodeGain(decoder.codeGainState, (short) badFrame, decoder.previousBadFrame, codeGain, 0);
                                        limitedGain = pitchGain[0];
                                        if (limitedGain > 13017) {
                                            limitedGain = 13017;
                                        }
                                    }
                                    else {
                                        if (badFrame == 0) {
                                            FrameProcessorBase.decodeCodeGain(decoder.gainPredictor, mode, gainParam, innovation, 0, codeGain, 0);
                                        }
                                        else {
                                            FrameProcessorBase.concealCodeGain(decoder.codeGainState, decoder.gainPredictor, decoder.badFrameState, codeGain, 0);
                                        }
                                        FrameProcessorBase.updateCodeGain(decoder.codeGainState, (short) badFrame, decoder.previousBadFrame, codeGain, 0);
                                        limitedGain = pitchGain[0];
                                        paramIndex = gainParamIndex;
                                    }
                                }
                                else {
                                    // Modes 1 to 4 and 6 read one joint gain index for both gains.
                                    paramIndex = nextParam + 1;
                                    final short gainParam = params[nextParam];
                                    if (badFrame == 0) {
                                        FrameProcessorBase.decodeGains(decoder.gainPredictor, mode, gainParam, innovation, 0, evenSubframe, pitchGain, 0,
                                                codeGain, 0);
                                    }
                                    else {
                                        FrameProcessorBase.concealPitchGain(decoder.pitchGainState, decoder.badFrameState, pitchGain, 0);
                                        FrameProcessorBase.concealCodeGain(decoder.codeGainState, decoder.gainPredictor, decoder.badFrameState, codeGain, 0);
                                    }
                                    FrameProcessorBase.updatePitchGain(decoder.pitchGainState, badFrame, decoder.previousBadFrame, pitchGain, 0);
                                    FrameProcessorBase.updateCodeGain(decoder.codeGainState, (short) badFrame, decoder.previousBadFrame, codeGain, 0);
                                    limitedGain = pitchGain[0];
                                    if (limitedGain > 13017) {
                                        limitedGain = 13017;
                                    }
                                    // Mode 6 with a previous lag above 45 uses a quarter of the
                                    // capped gain for the enhancement below.
                                    if (mode == 6 && decoder.previousLag > 45) {
                                        limitedGain >>= 2;
                                    }
                                }
                                // lastPitchGain feeds the next subframe's sharpening; mode 0
                                // updates it only after odd subframes, and it is capped at 13017.
                                if (mode != 0 || evenSubframe == 0) {
                                    decoder.lastPitchGain = pitchGain[0];
                                    if (decoder.lastPitchGain > 13017) {
                                        decoder.lastPitchGain = 13017;
                                    }
                                }
                                // doubledGain is limitedGain times 2, saturated at 32767;
                                // enhancement runs only above 16384, that is for limitedGain above
                                // 8192.
                                int doubledGain;
                                if (limitedGain > 16383) {
                                    doubledGain = 32767;
                                }
                                else {
                                    doubledGain = limitedGain << 1;
                                }
                                if (doubledGain > 16384) {
                                    // The pitch part, scaled by doubledGain and by the pitch gain,
                                    // is rounded to 16-bit range with + 32768 >> 16 and halved in
                                    // mode 7; the total excitation is added to it later.
                                    for (int i = 0; i < 40; i++) {
                                        temp[0] = decoder.excitationBuffer[decoder.excitationOffset + i] * doubledGain >> 15;
                                        int product = temp[0] * pitchGain[0] << 1;
                                        if (mode == 7) {
                                            product >>= 1;
                                        }
                                        enhancedExcitation[i] = product + 32768 >> 16;
                                    }
                                }
                                // pitchGainHistory keeps the last 9 good-frame pitch gains, newest
                                // at index 8, for detectBackground.
                                if (badFrame == 0) {
                                    for (int i = 0; i < 8; i++) {
                                        decoder.pitchGainHistory[i] = decoder.pitchGainHistory[i + 1];
                                    }
                                    decoder.pitchGainHistory[8] = pitchGain[0];
                                }
                                // When this or the previous frame was bad, in background noise,
                                // modes 0 to 2 soften the pitch gain: the part above 12288 is
                                // halved and the result capped at 14745. Example: 14000 becomes
                                // 12288 + 856 = 13144.
                                if (((decoder.previousBadFrame == 0 && badFrame == 0 ? 0 : 1) & (decoder.backgroundFlag != 0 ? 1 : 0)
                                        & (mode != 0 && mode != 1 && mode != 2 ? 0 : 1)) != 0) {
                                    if (pitchGain[0] > 12288) {
                                        pitchGain[0] = (pitchGain[0] - 12288 >> 1) + 12288;
                                    }
                                    if (pitchGain[0] > 14745) {
                                        pitchGain[0] = 14745;
                                    }
                                }
                                // This subframe's interpolated LSPs go to adjustCodeGain together
                                // with the running average lspAverage.values and the bad and
                                // degraded flags.
                                FrameProcessorBase.interpolateLsp(oldLsp, 0, decoder.lspState.lsp, 0, subframeStart, interpolatedLsp, 0);
                                final int smoothedGain = FrameProcessorBase.adjustCodeGain(decoder.gainAdaptState, mode, codeGain[0], interpolatedLsp, 0,
                                        decoder.lspAverage.values, 0, (short) badFrame, decoder.previousBadFrame, (short) degradedFrame,
                                        decoder.previousDegradedFrame, decoder.backgroundFlag, decoder.stationaryCount);
                                // Modes 4, 5 and 7 pass the unsmoothed code gain to dispersion;
                                // the others pass the smoothed one.
                                final int dispersionGain = ((mode > 3 ? 1 : 0) & (mode != 6 ? 1 : 0)) != 0 ? codeGain[0] : smoothedGain;
                                int shift;
                                int scaledPitchGain;
                                // Mode 7 halves the pitch gain and shifts the sum left by 2
                                // instead of 1.
                                if (mode <= 6) {
                                    scaledPitchGain = pitchGain[0];
                                    shift = 1;
                                }
                                else {
                                    scaledPitchGain = pitchGain[0] >> 1;
                                    shift = 2;
                                }
                                // excitation keeps a copy of the pitch part before
                                // excitationBuffer is overwritten with the total.
                                FrameProcessorBase.copy(excitation, 0, decoder.excitationBuffer, decoder.excitationOffset, 40);
                                // total excitation with saturation on overflow
                                for (int i = 0; i < 40; i++) {
                                    // Total excitation per sample: pitch part times scaled pitch
                                    // gain plus innovation times code gain, shifted left, clamped
                                    // when the shift overflows, then rounded with + 16384 >> 15.
                                    temp[0] = decoder.excitationBuffer[decoder.excitationOffset + i] * scaledPitchGain + innovation[i] * codeGain[0];
                                    int value = temp[0] << shift;
                                    // The test fires when bits 30 and 31 of the shifted value
                                    // differ; the sign of the unshifted sum, or of the shifted
                                    // value when the signs agree, picks the negative or the
                                    // positive limit.
                                    if (((value >> 1 ^ value) & 0x40000000) != 0) {
                                        if (((temp[0] ^ value) & 0x80000000) != 0) {
                                            if ((temp[0] & 0x80000000) != 0) {
                                                value = -1073741824;
                                            }
                                            else {
                                                value = 1073725439;
                                            }
                                        }
                                        else if ((value & 0x80000000) != 0) {
                                            value = -1073741824;
                                        }
                                        else {
                                            value = 1073725439;
                                        }
                                    }
                                    decoder.excitationBuffer[decoder.excitationOffset + i] = value + 16384 >> 15;
                                }
                                // Onset is set only for modes 0 to 2 on a bad frame in stationary
                                // background with stationaryCount above 3.
                                decoder.dispersionState.onset = 0;
                                if (((mode != 0 && mode != 1 && mode != 2 ? 0 : 1) & (decoder.stationaryCount > 3 ? 1 : 0)
                                        & (decoder.backgroundFlag != 0 ? 1 : 0) & (badFrame != 0 ? 1 : 0)) != 0) {
                                    decoder.dispersionState.onset = 1;
                                }
                                FrameProcessorBase.applyDispersion(decoder.dispersionState, mode, excitation, 0, dispersionGain, pitchGain[0],
                                        innovation, 0, scaledPitchGain, shift);
                                // Sum of squares of the dispersed excitation; above 1073741823 the
                                // level is fixed at 11584, otherwise it is squareRoot's result
                                // shifted right by (temp[0] >> 1) + 15 and then by 2, where
                                // squareRoot sets temp[0].
                                int energy = 0;
                                for (int i = 0; i < 40; i++) {
                                    energy += excitation[i] * excitation[i];
                                }
                                int excitationLevel;
                                if (energy > 1073741823) {
                                    excitationLevel = 11584;
                                }
                                else {
                                    excitationLevel = FrameProcessorBase.squareRoot(energy, temp, 0)
                                            >> (temp[0] >> 1) + 15 >> 2;
                                }
                                // Energy control runs for modes 0 to 2 in long stationary
                                // background (stationaryCount above 5, badFrameState below 4) when
                                // this or the previous frame was bad, or both were degraded;
                                // unstable marks a degraded frame that is not bad.
                                if (((mode != 0 && mode != 1 && mode != 2 ? 0 : 1) & (decoder.stationaryCount > 5 ? 1 : 0)
                                        & (decoder.backgroundFlag != 0 ? 1 : 0) & (decoder.badFrameState < 4 ? 1 : 0)
                                        & (((degradedFrame != 0 ? 1 : 0) & (decoder.previousDegradedFrame != 0 ? 1 : 0)) == 0
                                        && badFrame == 0 && decoder.previousBadFrame == 0 ? 0 : 1)) != 0) {
                                    final int unstable = ((degradedFrame != 0 ? 1 : 0) & (badFrame == 0 ? 1 : 0)) != 0 ? 1 : 0;
                                    FrameProcessorBase.controlExcitationEnergy(excitation, 0, excitationLevel, decoder.energyHistory, 0,
                                            decoder.stationaryCount, decoder.previousBadFrame, (short) unstable);
                                }
                                // energyHistory, newest at index 8, records the level except in
                                // background noise around a bad frame while badFrameState is below
                                // 4.
                                if (((decoder.backgroundFlag != 0 ? 1 : 0) & (badFrame == 0 && decoder.previousBadFrame == 0 ? 0 : 1)
                                        & (decoder.badFrameState < 4 ? 1 : 0)) == 0) {
                                    for (int i = 0; i < 8; i++) {
                                        decoder.energyHistory[i] = decoder.energyHistory[i + 1];
                                    }
                                    decoder.energyHistory[8] = excitationLevel;
                                }
                                int overflow;
                                // Enhanced subframes synthesize from the saturated sum of
                                // enhancement and excitation after normalizeExcitation; the others
                                // from the excitation alone.
                                if (doubledGain > 16384) {
                                    for (int i = 0; i < 40; i++) {
                                        enhancedExcitation[i] += excitation[i];
                                        // Clamps each sum to the 16-bit range: 40000 becomes 32767
                                        // and -40000 becomes -32768.
                                        if (Math.abs(enhancedExcitation[i]) > 32767) {
                                            enhancedExcitation[i] = (enhancedExcitation[i] & 0x80000000) != 0 ? -32768 : 32767;
                                        }
                                    }
                                    FrameProcessorBase.normalizeExcitation(excitation, 0, enhancedExcitation, 0);
                                    overflow = FrameProcessorBase.synthesize(coefficients, coefficientIndex, enhancedExcitation, 0, synthesized,
                                            subframeStart, 40, decoder.synthesisMemory, 0, 0);
                                }
                                else {
                                    overflow = FrameProcessorBase.synthesize(coefficients, coefficientIndex, excitation, 0, synthesized,
                                            subframeStart, 40, decoder.synthesisMemory, 0, 0);
                                }
                                // On overflow the excitation history and this subframe's
                                // excitation are divided by 4, so 1000 becomes 250, and the
                                // subframe is synthesized again with a last argument of 1; without
                                // overflow the last 10 output samples go into synthesisMemory.
                                if (overflow != 0) {
                                    for (int i = 0; i < 194; i++) {
                                        decoder.excitationHistory[i] = decoder.excitationHistory[i] >> 2;
                                    }
                                    for (int i = 0; i < 40; i++) {
                                        excitation[i] >>= 2;
                                    }
                                    FrameProcessorBase.resynthesize(coefficients, coefficientIndex, excitation, 0, synthesized, subframeStart, 40,
                                            decoder.synthesisMemory, 0, 1);
                                }
                                else {
                                    FrameProcessorBase.copy(decoder.synthesisMemory, 0, synthesized, subframeStart + 30, 10);
                                }
                                // Moves entries 40 to 193 of excitationHistory down to 0 to 153,
                                // dropping the oldest 40.
                                FrameProcessorBase.copy(decoder.excitationHistory, 0, decoder.excitationHistory, 40, 154);
                                coefficientIndex += 11;
                                // The integer lag used, including any bad-frame substitute,
                                // becomes the reference for the next subframe's relative lag.
                                decoder.previousLag = lag[0];
                            }
                            // A one-element array lets detectBackground update stationaryCount,
                            // which is copied back below.
                            final int[] countHolder = {decoder.stationaryCount};
                            decoder.backgroundFlag = FrameProcessorBase.detectBackground(decoder.backgroundState, decoder.pitchGainHistory, 0,
                                    synthesized, 0, countHolder, 0);
                            decoder.stationaryCount = countHolder[0];
                            // After all four subframes the frame-level state is updated: silence
                            // parameters, bad and degraded history and the LSP average.
                            FrameProcessorBase.updateSilenceState(decoder.dtxState, decoder.lspState.lsp, 0, synthesized, 0);
                            decoder.previousBadFrame = (short) badFrame;
                            decoder.previousDegradedFrame = (short) degradedFrame;
                            FrameProcessorBase.updateLspAverage(decoder.lspAverage, decoder.lspState.lsp, 0);
                            decoder.dtxState.state = silenceState;
                        }
                        // Both the silence and the speech path pass through the post filter and
                        // post processing before output.
                        FrameProcessorBase.postFilter(codec.excitationState, mode, synthesized, 0, coefficients, 0);
                        FrameProcessorBase.postProcess(codec.correlationState, synthesized, 0);
                        for (int i = 0; i < 160; i++) {
                            // The low 3 bits of each sample are cleared: 1001 becomes 1000 and -5
                            // becomes -8.
                            this.samples[i + 0] = (short) (synthesized[i] & 0xfff8);
                        }
                    }
                    // After a frame that was not a reset frame, the whole parameter set, 17 to 57
                    // values by mode, is compared with the reset pattern; a full match resets all
                    // decoder state and sends the next frame through the short check. Modes above
                    // 7 have no pattern, so resetCheck stays 1.
                    if (segment.startIndex == 0) {
                        short[] pattern;
                        int patternLength;
                        switch (mode) {
                            case 0: {
                                pattern = SpeechFrameProcessor.resetFrameMode0;
                                patternLength = 17;
                                break;
                            }
                            case 1: {
                                pattern = SpeechFrameProcessor.resetFrameMode1;
                                patternLength = 19;
                                break;
                            }
                            case 2: {
                                pattern = SpeechFrameProcessor.resetFrameMode2;
                                patternLength = 19;
                                break;
                            }
                            case 3: {
                                pattern = SpeechFrameProcessor.resetFrameMode3;
                                patternLength = 19;
                                break;
                            }
                            case 4: {
                                pattern = SpeechFrameProcessor.resetFrameMode4;
                                patternLength = 19;
                                break;
                            }
                            case 5: {
                                pattern = SpeechFrameProcessor.resetFrameMode5;
                                patternLength = 23;
                                break;
                            }
                            case 6: {
                                pattern = SpeechFrameProcessor.resetFrameMode6;
                                patternLength = 39;
                                break;
                            }
                            case 7: {
                                pattern = SpeechFrameProcessor.resetFrameMode7;
                                patternLength = 57;
                                break;
                            }
                            default: {
                                pattern = null;
                                patternLength = 0;
                                break;
                            }
                        }
                        for (int k = 0; k < patternLength; k++) {
                            resetCheck = params[k] ^ pattern[k];
                            if (resetCheck != 0) {
                                break;
                            }
                        }
                    }
                    // resetCheck is 0 here only after a match in either check, so the decoder
                    // starts fresh for the next frame.
                    if (resetCheck == 0) {
                        final CodecFrame codecFrame = segment.state;
                        FrameProcessorBase.resetDecoder(codecFrame.encoderState, 0);
                        FrameProcessorBase.resetExcitation(codecFrame.excitationState);
                        FrameProcessorBase.resetOutput(codecFrame.correlationState);
                    }
                    // Stores this frame's reset result, type and mode for the next frame's checks.
                    segment.startIndex = ((resetCheck == 0) ? 1 : 0);
                    segment.endIndex = frameTypeHolder[0];
                    segment.frameCount = mode;
                    // The unshifted copy replaces the bytes the unpacker changed, so buffers and
                    // the output get the frame as received.
                    this.currentFrame = this.lastFrame;
                    this.currentEnergy = 0.0;
                    // RMS of the 160 samples, truncated to int and floored at 1, then turned into
                    // a level by 20 * log10Fixed; the samples are zeroed for the next frame. The
                    // reset output of all 8s has an RMS of 8.
                    for (int i = 0; i < 160; i++) {
                        this.currentEnergy += (double)(this.samples[i] * this.samples[i]);
                        this.samples[i] = 0;
                    }
                    this.currentEnergy /= 160.0;
                    this.currentEnergy = Math.sqrt(this.currentEnergy);
                    this.currentEnergy = Math.max(this.currentEnergy, 1.0);
                    this.currentEnergy = FixedPointLog10.log10Fixed((int)this.currentEnergy) * 20.0f;
                    // A level of exactly zero drops the frame: it is neither buffered nor written,
                    // and no timeout or end check runs for it.
                    if (this.currentEnergy == 0.0) {
                        this.frameLength = 0;
                    }
                    else {
                        // Before speech start the margin variant runs with a margin of 0.0; after
                        // it the plain check is used.
                        if (this.endpointed) {
                            this.speechStarted = this.thresholdTracker.isSpeechLevel(this.currentEnergy);
                        }
                        else {
                            this.speechStarted = this.thresholdTracker.isSpeechLevelWithMargin(this.currentEnergy, 0.0);
                        }
                        // The next byte starts a new frame in new arrays, so the reference kept
                        // below stays intact.
                        this.frameLength = 0;
                        if (!this.endpointed) {
                            // Every pre-speech frame adds its level to the background sum,
                            // including the one that triggers speech start, which is subtracted
                            // again below.
                            this.averageEnergy += this.currentEnergy;
                            if (this.speechStarted) {
                                final Vector buffer4 = this.frameBuffer;
                                buffer4.addElement(this.currentFrame);
                                ++this.pendingFrames;
                                // pendingFrames is at least 1 after the increment, so one frame
                                // above threshold is enough to start speech.
                                if (this.pendingFrames >= 0) {
                                    this.endpointed = true;
                                    this.averageEnergy -= this.currentEnergy;
                                    // Example: speech detected on the 10th frame divides the sum
                                    // of the 9 earlier levels by 9; frameCount also counts
                                    // zero-level frames, which add nothing to the sum.
                                    if (this.frameCount > 1) {
                                        this.averageEnergy /= (double)(this.frameCount - 1);
                                    }
                                    this.adjustThreshold();
                                    // Writes the buffered frames oldest first, up to 25 frames of
                                    // lead-in plus the triggering frame, so the output begins
                                    // before the detected start.
                                    for (int size = this.frameBuffer.size(), j = 0; j < size; ++j) {
                                        final byte[] value = (byte[])this.frameBuffer.elementAt(0);
                                        this.frameBuffer.removeElementAt(0);
                                        this.output.write(value);
                                    }
                                    this.pendingFrames = 0;
                                    // Elapsed recording time and the maxDuration limit are
                                    // measured from here.
                                    this.startTime = System.currentTimeMillis();
                                    if (this.listener != null) {
                                        this.listener.postStartEvent();
                                    }
                                }
                            }
                            else {
                                // A below-threshold frame clears the run of speech frames.
                                if (this.pendingFrames != 0) {
                                    this.pendingFrames = 0;
                                }
                                // Keeps at most 25 lead-in frames by dropping the oldest before
                                // adding.
                                if (this.frameBuffer.size() == 25) {
                                    this.frameBuffer.removeElementAt(0);
                                }
                                this.frameBuffer.addElement(this.currentFrame);
                            }
                            // The wait for speech starts at the first nonzero-level frame.
                            if (this.silenceStartTime == 0L) {
                                this.silenceStartTime = System.currentTimeMillis();
                            }
                            // Giving up before speech: after more than maxDuration milliseconds
                            // without speech, or after setEnabled, the output is closed, any
                            // playing audio stopped and the stream finished; no listener event is
                            // sent on this path.
                            if (System.currentTimeMillis() - this.silenceStartTime > this.maxDuration || this.forceEnd) {
                                this.output.close();
                                if (BaseApplication.getInstance().getAudioPlayer().isPlaying()) {
                                    BaseApplication.getInstance().getAudioPlayer().stop();
                                }
                                this.finished = true;
                            }
                        }
                        else {
                            // After speech start each frame's level is reported and the frame
                            // written at once.
                            this.notifyEnergy();
                            this.output.write(this.currentFrame);
                            final long elapsedTime = System.currentTimeMillis() - this.startTime;
                            // Past maxDuration the end event carries maxDuration itself; a forced
                            // end carries the real elapsed time.
                            if (elapsedTime > this.maxDuration) {
                                this.endRecording(this.maxDuration);
                            }
                            else if (this.forceEnd) {
                                this.endRecording(elapsedTime);
                            }
                            // Speech-level frames reset the silence run while output.size() is
                            // below 20000; from 20000 on, every frame counts as silence, so the
                            // recording ends after maxSilenceFrames more frames.
                            if (this.speechStarted && this.output.size() < 20000) {
                                this.pendingFrames = 0;
                            }
                            else {
                                ++this.pendingFrames;
                                if (this.pendingFrames >= this.maxSilenceFrames) {
                                    this.endRecording(elapsedTime);
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (!this.priorityBoosted) {
            // Runs only when finished is true and no priority change was made since the last
            // reset; it lowers the thread to priority 1 once.
            Thread.currentThread().setPriority(1);
            this.priorityBoosted = true;
        }
    }
}

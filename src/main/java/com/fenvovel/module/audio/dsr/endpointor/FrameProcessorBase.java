package com.fenvovel.module.audio.dsr.endpointor;

/**
 * A plain stand-in for the AMR-NB frame decoder routines that DsrSpeechStream runs each received
 * frame through (the real decoder's quantizer and bit-order tables are not part of this program).
 * It keeps the decoder's shape: the frame bits are unpacked in plain parameter order, the LSPs,
 * pitch lags, pulses and gains are decoded with simple rules, and the excitation is synthesized
 * through the LPC filter, so each frame gives a signal whose level follows the coded gains. That
 * level is what the endpointing needs; the sound itself is not faithful to the codec.
 *
 * Frame types: 0 good, 1 degraded, 2 onset, 3 bad, 4 SID first, 5 SID update, 6 SID bad, 7 no data.
 * LSPs are cosines in Q15, LPC coefficients Q12 (11 per subframe), pitch gains Q14, code gains Q1
 * and code vectors Q13.
 *
 * The state objects keep: PitchHistory lags = frame energies, lastIndex = background hangover;
 * LpcFrameState coefficients[0..4] = last pitch gains, [5] = last good one, order = last gain;
 * BitrateState bandSizes = last code gains, bitPos = last good one, bitCount = last gain;
 * NoiseState codebook = last quantized code gain factors (dB, Q10); PulseState taps = last pitch
 * gains, endPos = dispersion strength; ExcitationState history = post-filter input, lsf = its
 * output memory; CorrelationState windowStart/windowEnd = last inputs, windowSize/offset = last
 * outputs of the high-pass filter; FrameParams energy (dB times 100) and lsfTarget = comfort noise.
 */
public class FrameProcessorBase {
    /**
     * Where DsrSpeechStream's doubling clear of the parameter buffer has got to.
     */
    public static int copyLength;

    /** SID frames: the comfort-noise path. */
    public static final char[] silenceFrameTypes = { 0, 0, 0, 0, 1, 1, 1, 0 };

    /** Onset, bad speech and no data: lost frames, concealed (comfort noise while in DTX). */
    public static final char[] badFrameTypes = { 0, 0, 1, 1, 0, 0, 0, 1 };

    /** No data: while muted, the comfort noise goes on unchanged. */
    public static final char[] repeatFrameTypes = { 0, 0, 0, 0, 0, 0, 0, 1 };

    /** SID and no-data frames count towards the DTX hangover. */
    public static final char[] hangoverFrameTypes = { 0, 0, 0, 0, 1, 1, 1, 1 };

    /** Bits per parameter, in frame order, for the modes 4.75 to 12.2 kbit/s. */
    public static final int[] paramBitsMode0 = { 8, 8, 7, 8, 7, 2, 8, 4, 7, 2, 4, 7, 2, 8, 4, 7, 2 };
    public static final int[] paramBitsMode1 = { 8, 8, 7, 8, 7, 2, 6, 4, 7, 2, 6, 4, 7, 2, 6, 4, 7, 2, 6 };
    public static final int[] paramBitsMode2 = { 8, 9, 9, 8, 9, 2, 6, 4, 9, 2, 6, 8, 9, 2, 6, 4, 9, 2, 6 };
    public static final int[] paramBitsMode3 = { 8, 9, 9, 8, 11, 3, 7, 4, 11, 3, 7, 8, 11, 3, 7, 4, 11, 3, 7 };
    public static final int[] paramBitsMode4 = { 8, 9, 9, 8, 13, 4, 7, 5, 13, 4, 7, 8, 13, 4, 7, 5, 13, 4, 7 };
    public static final int[] paramBitsMode5 = { 9, 9, 9, 8, 13, 4, 4, 5, 6, 13, 4, 4, 5, 8, 13, 4, 4, 5, 6, 13, 4, 4, 5 };
    public static final int[] paramBitsMode6 = { 8, 9, 9, 8, 1, 1, 1, 1, 10, 10, 7, 7, 5, 1, 1, 1, 1, 10, 10, 7, 7, 8, 1, 1,
            1, 1, 10, 10, 7, 7, 5, 1, 1, 1, 1, 10, 10, 7, 7 };
    public static final int[] paramBitsMode7 = { 7, 8, 9, 8, 6, 9, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 5, 6, 4, 4, 3, 4, 3, 4,
            3, 4, 3, 4, 3, 5, 9, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 5, 6, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 5 };

    /** The SID parameters: reference vector, three LSP indices and the energy. */
    static final int[] sidParamBits = { 3, 8, 9, 9, 6 };

    /**
     * Pairs of (parameter index, bit weight), one pair a frame bit, most significant bit first.
     */
    public static final short[] sidBitOrder = bitOrder(sidParamBits);
    public static final short[] bitOrderMode0 = bitOrder(paramBitsMode0);
    public static final short[] bitOrderMode1 = bitOrder(paramBitsMode1);
    public static final short[] bitOrderMode2 = bitOrder(paramBitsMode2);
    public static final short[] bitOrderMode3 = bitOrder(paramBitsMode3);
    public static final short[] bitOrderMode4 = bitOrder(paramBitsMode4);
    public static final short[] bitOrderMode5 = bitOrder(paramBitsMode5);
    public static final short[] bitOrderMode6 = bitOrder(paramBitsMode6);
    public static final short[] bitOrderMode7 = bitOrder(paramBitsMode7);

    /**
     * The homing frame of each mode (every parameter at its largest value): receiving one resets
     * the decoder.
     */
    public static final short[] resetFrameMode0 = homingFrame(paramBitsMode0);
    public static final short[] resetFrameMode1 = homingFrame(paramBitsMode1);
    public static final short[] resetFrameMode2 = homingFrame(paramBitsMode2);
    public static final short[] resetFrameMode3 = homingFrame(paramBitsMode3);
    public static final short[] resetFrameMode4 = homingFrame(paramBitsMode4);
    public static final short[] resetFrameMode5 = homingFrame(paramBitsMode5);
    public static final short[] resetFrameMode6 = homingFrame(paramBitsMode6);
    public static final short[] resetFrameMode7 = homingFrame(paramBitsMode7);

    /**
     * Pseudo-random values that replace the parameters of a lost frame.
     */
    public static final int[] randomParams = new int[256];

    /** The LSPs a reset decoder starts from. */
    static final int[] initialLsp = { 30000, 26000, 21000, 15000, 8000, 0, -8000, -15000, -21000, -26000 };

    private static final int[] pitchGainDown = { 16384, 16384, 14746, 13107, 4915, 3277, 3277 };
    private static final int[] codeGainDown = { 32767, 32767, 32767, 32113, 32113, 32113, 32113, 22938 };
    private static final int[] codeGainMeanDb = { 33, 33, 33, 33, 33, 33, 33, 36 };
    private static int noiseSeed = 21845;

    static {
        int seed = 12345;
        for (int i = 0; i < randomParams.length; i++) {
            seed = seed * 31821 + 13849;
            randomParams[i] = (seed >> 8) & 0xffff;
        }
    }

    private static short[] bitOrder(final int[] bits) {
        int total = 0;
        for (int i = 0; i < bits.length; i++) {
            total += bits[i];
        }
        final short[] table = new short[2 * total];
        int n = 0;
        for (int i = 0; i < bits.length; i++) {
            for (int b = bits[i] - 1; b >= 0; b--) {
                table[n++] = (short) i;
                table[n++] = (short) (1 << b);
            }
        }
        return table;
    }

    private static short[] homingFrame(final int[] bits) {
        final short[] frame = new short[bits.length];
        for (int i = 0; i < bits.length; i++) {
            frame[i] = (short) ((1 << bits[i]) - 1);
        }
        return frame;
    }

    private static int clamp16(final int value) {
        return value > 32767 ? 32767 : (value < -32768 ? -32768 : value);
    }

    // ----- state resets -----

    /**
     * Resets the decoder. Mode 8 (comfort noise) clears only the excitation history.
     */
    public static void resetDecoder(final EncoderState st, final int mode) {
        fill(st.excitationHistory, 0, 0, st.excitationHistory.length);
        st.excitationBuffer = st.excitationHistory;
        st.excitationOffset = 154;
        if (mode == 8) {
            return;
        }
        fill(st.synthesisMemory, 0, 0, 10);
        copy(st.previousLsp, 0, initialLsp, 0, 10);
        copy(st.lspState.lsp, 0, initialLsp, 0, 10);
        fill(st.lspState.prevLsf, 0, 0, 10);
        copy(st.lspAverage.values, 0, initialLsp, 0, 10);
        fill(st.pitchGainHistory, 0, 0, st.pitchGainHistory.length);
        fill(st.energyHistory, 0, 0, st.energyHistory.length);
        fill(st.gainPredictor.codebook, -14336, 0, 4);
        fill(st.pitchGainState.coefficients, 0, 0, st.pitchGainState.coefficients.length);
        st.pitchGainState.order = 0;
        fill(st.codeGainState.bandSizes, 0, 0, st.codeGainState.bandSizes.length);
        st.codeGainState.bitCount = 0;
        st.codeGainState.bitPos = 0;
        fill(st.gainAdaptState.history, 0, 0, st.gainAdaptState.history.length);
        st.gainAdaptState.counter = 0;
        st.gainAdaptState.hangover = 0;
        fill(st.dispersionState.taps, 0, 0, st.dispersionState.taps.length);
        st.dispersionState.onset = 0;
        st.dispersionState.endPos = 0;
        fill(st.backgroundState.lags, 0, 0, st.backgroundState.lags.length);
        st.backgroundState.lastIndex = 0;
        st.dtxState.state = 0;
        st.dtxState.erasedCount = 0;
        st.dtxState.sinceUpdate = 0;
        st.dtxState.hangoverCount = 7;
        st.dtxState.energy = 0;
        copy(st.dtxState.lsfTarget, 0, initialLsp, 0, 10);
        st.previousLag = 40;
        st.decodedLag = 40;
        st.lastPitchGain = 0;
        st.badFrameState = 0;
        st.previousBadFrame = 0;
        st.previousDegradedFrame = 0;
        st.stationaryCount = 0;
        st.backgroundFlag = 0;
    }

    /** Resets the post-filter's memories. */
    public static void resetExcitation(final ExcitationState st) {
        fill(st.history, 0, 0, st.history.length);
        fill(st.lsf, 0, 0, st.lsf.length);
        fill(st.residual, 0, 0, st.residual.length);
        st.count = 0;
    }

    /** Resets the output high-pass filter. */
    public static void resetOutput(final CorrelationState st) {
        st.windowStart = 0;
        st.windowEnd = 0;
        st.windowSize = 0;
        st.offset = 0;
    }

    // ----- array helpers -----

    public static void fill(final int[] dst, final int value, final int offset, final int length) {
        for (int i = 0; i < length; i++) {
            dst[offset + i] = value;
        }
    }

    public static void copy(final int[] dst, final int dstOffset, final int[] src, final int srcOffset, final int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    // ----- LSPs -----

    /**
     * Decodes the three LSP parameters around the mean LSPs, with the previous residual as a
     * prediction. A bad frame repeats the previous LSPs.
     */
    public static void decodeLsp(final ShortTermState st, final int mode, final int badFrame, final short[] params,
            final int offset, final int[] lsp) {
        if (badFrame != 0) {
            for (int k = 0; k < 10; k++) {
                st.prevLsf[k] >>= 1;
            }
            copy(lsp, 0, st.lsp, 0, 10);
            return;
        }
        decodeLspSet(st, params, offset, 3, lsp, 0);
        copy(st.lsp, 0, lsp, 0, 10);
    }

    /**
     * 12.2 kbit/s: the first two parameters give the mid-frame LSPs, the last three the end ones.
     */
    public static void decodeLspPair(final ShortTermState st, final short badFrame, final short[] params, final int offset,
            final int[] lspMid, final int midOffset, final int[] lsp, final int lspOffset) {
        if (badFrame != 0) {
            copy(lspMid, midOffset, st.lsp, 0, 10);
            copy(lsp, lspOffset, st.lsp, 0, 10);
            return;
        }
        final int[] previous = new int[10];
        copy(previous, 0, st.lsp, 0, 10);
        decodeLspSet(st, params, offset + 2, 3, lsp, lspOffset);
        for (int k = 0; k < 10; k++) {
            final int shift = ((params[offset + (k & 1)] * (k + 5) * 61) % 513) - 256;
            lspMid[midOffset + k] = (previous[k] >> 1) + (lsp[lspOffset + k] >> 1) + shift;
        }
        orderLsp(lspMid, midOffset);
        copy(st.lsp, 0, lsp, lspOffset, 10);
    }

    private static void decodeLspSet(final ShortTermState st, final short[] params, final int offset, final int count,
            final int[] lsp, final int lspOffset) {
        for (int k = 0; k < 10; k++) {
            final int residual = ((params[offset + k % count] * (k + 3) * 97) % 2049) - 1024;
            lsp[lspOffset + k] = initialLsp[k] + residual + (st.prevLsf[k] * 2 / 3);
            st.prevLsf[k] = residual;
        }
        orderLsp(lsp, lspOffset);
    }

    /** Keeps the LSPs falling, at least 256 apart and inside the unit range. */
    private static void orderLsp(final int[] lsp, final int offset) {
        int limit = 32000;
        for (int k = 0; k < 10; k++) {
            if (lsp[offset + k] > limit) {
                lsp[offset + k] = limit;
            }
            limit = lsp[offset + k] - 256;
        }
        limit = -32000;
        for (int k = 9; k >= 0; k--) {
            if (lsp[offset + k] < limit) {
                lsp[offset + k] = limit;
            }
            limit = lsp[offset + k] + 256;
        }
    }

    public static void convertLsp(final int[] lsp, final int offset, final int[] dst, final int dstOffset) {
        copy(dst, dstOffset, lsp, offset, 10);
    }

    /** The running LSP average: 84 % old, 16 % new. */
    public static void updateLspAverage(final VqState avg, final int[] lsp, final int offset) {
        for (int k = 0; k < 10; k++) {
            avg.values[k] += (lsp[offset + k] - avg.values[k]) * 5243 >> 15;
        }
    }

    /** The LSPs of a subframe, between the old and the new ones (3:1, 1:1, 1:3, new). */
    public static void interpolateLsp(final int[] oldLsp, final int oldOffset, final int[] newLsp, final int newOffset,
            final int subframeStart, final int[] out, final int outOffset) {
        final int weight = subframeStart / 40 + 1;
        for (int k = 0; k < 10; k++) {
            out[outOffset + k] = (oldLsp[oldOffset + k] * (4 - weight) + newLsp[newOffset + k] * weight) >> 2;
        }
    }

    /**
     * Writes the 11 LPC coefficients (Q12, the first 4096) that the LSPs stand for.
     */
    public static void lspToCoefficients(final int[] lsp, final int[] a, final int offset) {
        final double[] f1 = lspPolynomial(lsp, 0);
        final double[] f2 = lspPolynomial(lsp, 1);
        a[offset] = 4096;
        for (int i = 1; i <= 5; i++) {
            final double s = f1[i] + f1[i - 1];
            final double d = f2[i] - f2[i - 1];
            a[offset + i] = (int) Math.round((s + d) * 0.5 * 4096.0);
            a[offset + 11 - i] = (int) Math.round((s - d) * 0.5 * 4096.0);
        }
    }

    private static double[] lspPolynomial(final int[] lsp, final int first) {
        final double[] f = new double[6];
        f[0] = 1.0;
        for (int i = 0; i < 5; i++) {
            final double b = -2.0 * lsp[first + 2 * i] / 32768.0;
            // the product so far is symmetric: its next coefficient mirrors the one before the middle
            if (i > 0) {
                f[i + 1] = f[i - 1];
            }
            for (int j = i + 1; j >= 1; j--) {
                f[j] += b * f[j - 1] + (j >= 2 ? f[j - 2] : 0.0);
            }
        }
        return f;
    }

    // ----- pitch -----

    /**
     * Decodes a 1/6 resolution lag: absolute in the first and third subframes, relative to the
     * previous lag (held in lag) in the others.
     */
    public static void decodePitchLag(final int index, final int minLag, final int maxLag, final int subframe,
            final int[] lag, final int lagOffset, final int[] fraction, final int fractionOffset) {
        if (subframe == 0) {
            if (index < 463) {
                lag[lagOffset] = (index + 5) / 6 + 17;
                fraction[fractionOffset] = index - lag[lagOffset] * 6 + 105;
            }
            else {
                lag[lagOffset] = index - 368;
                fraction[fractionOffset] = 0;
            }
        }
        else {
            int lagMin = lag[lagOffset] - 5;
            if (lagMin < minLag) {
                lagMin = minLag;
            }
            if (lagMin + 9 > maxLag) {
                lagMin = maxLag - 9;
            }
            final int i = (index + 5) / 6 - 1;
            lag[lagOffset] = lagMin + i;
            fraction[fractionOffset] = index - 3 - i * 6;
        }
    }

    /**
     * The adaptive codebook: repeats the past excitation one lag back, moved by the fraction
     * (thirds when thirds is 1, else sixths) through a linear interpolation.
     */
    public static void predictLongTerm(final int[] exc, final int offset, final int lag, final int fraction,
            final int thirds) {
        final int steps = thirds != 0 ? 3 : 6;
        final int back = fraction > 0 ? lag + 1 : lag;
        final int frac = fraction > 0 ? steps - fraction : -fraction;
        for (int i = 0; i < 40; i++) {
            final int a = exc[offset + i - back];
            final int b = exc[offset + i - back + 1];
            exc[offset + i] = a + (b - a) * frac / steps;
        }
    }

    /** A pitch gain index as a gain from 0 to 1.2 (Q14). */
    public static int decodePitchGain(final int mode, final int index) {
        return index * 19660 / 15;
    }

    public static void concealPitchGain(final LpcFrameState st, final int state, final int[] gain, final int offset) {
        int median = median(st.coefficients, 5);
        if (median > st.order) {
            median = st.order;
        }
        gain[offset] = median * pitchGainDown[state > 6 ? 6 : state] >> 14;
    }

    /**
     * Keeps the last five pitch gains; after a lost frame a good one may not jump above the
     * concealed one.
     */
    public static void updatePitchGain(final LpcFrameState st, final int badFrame, final int previousBadFrame,
            final int[] gain, final int offset) {
        if (badFrame == 0) {
            if (previousBadFrame != 0 && gain[offset] > st.coefficients[5]) {
                gain[offset] = st.coefficients[5];
            }
            st.coefficients[5] = gain[offset];
        }
        st.order = gain[offset];
        shiftIn(st.coefficients, 5, gain[offset]);
    }

    // ----- fixed codebook -----

    public static void decodeCodebookMode0(final int subframe, final int signs, final int positions, final int[] code,
            final int offset) {
        placePulses(code, offset, subframe, 2, positions, 4, signs);
    }

    public static void decodeCodebookMode2(final int signs, final int positions, final int[] code, final int offset) {
        placePulses(code, offset, 0, 2, positions, 5, signs);
    }

    public static void decodeCodebookMode3(final int signs, final int positions, final int[] code, final int offset) {
        placePulses(code, offset, 0, 3, positions, 4, signs);
    }

    public static void decodeCodebookMode4(final int signs, final int positions, final int[] code, final int offset) {
        placePulses(code, offset, 0, 4, positions, 3, signs);
    }

    /** 10.2 kbit/s: four sign parameters, then three position parameters, for 8 pulses. */
    public static void decodeCodebookMode6(final short[] params, final int index, final int[] code, final int offset) {
        fill(code, 0, offset, 40);
        final int signs = params[index] | params[index + 1] << 1 | params[index + 2] << 2 | params[index + 3] << 3;
        final int positions = params[index + 4] | params[index + 5] << 10 | params[index + 6] << 20;
        for (int p = 0; p < 8; p++) {
            final int track = p % 4;
            final int pos = track + 4 * ((positions >> (3 * p)) & 7);
            addPulse(code, offset, pos, ((signs >> track) & 1) != 0 ^ p >= 4);
        }
    }

    /** 12.2 kbit/s: two pulses on each of five tracks, sign and position, then position. */
    public static void decodeCodebookMode7(final short[] params, final int index, final int[] code, final int offset) {
        fill(code, 0, offset, 40);
        for (int track = 0; track < 5; track++) {
            final int first = params[index + 2 * track];
            final int second = params[index + 2 * track + 1];
            final int pos1 = track + 5 * (first & 7);
            final int pos2 = track + 5 * (second & 7);
            final boolean negative = (first & 8) != 0;
            addPulse(code, offset, pos1, negative);
            addPulse(code, offset, pos2, pos2 < pos1 ? !negative : negative);
        }
    }

    /**
     * count pulses on the tracks from firstTrack on (a track is every fifth position), each at the
     * slot its bitsEach bits of positions give, negative where its sign bit is clear.
     */
    private static void placePulses(final int[] code, final int offset, final int firstTrack, final int count,
            final int positions, final int bitsEach, final int signs) {
        fill(code, 0, offset, 40);
        for (int p = 0; p < count; p++) {
            final int slot = (positions >> (p * bitsEach)) & ((1 << bitsEach) - 1);
            final int pos = ((firstTrack + p) % 5 + 5 * slot) % 40;
            addPulse(code, offset, pos, ((signs >> p) & 1) == 0);
        }
    }

    private static void addPulse(final int[] code, final int offset, final int pos, final boolean negative) {
        code[offset + pos] = clamp16(code[offset + pos] + (negative ? -8191 : 8191));
    }

    // ----- gains -----

    /**
     * A joint gain index: the top three bits give the pitch gain, the rest the code gain factor.
     */
    public static void decodeGains(final NoiseState predictor, final int mode, final int index, final int[] code,
            final int codeOffset, final int evenSubframe, final int[] pitchGain, final int pitchOffset,
            final int[] codeGain, final int codeGainOffset) {
        final int bits = mode == 0 ? 8 : (mode <= 2 ? 6 : 7);
        final int codeBits = bits - 3;
        pitchGain[pitchOffset] = (index >> codeBits) * 19660 / 7;
        codeGain[codeGainOffset] = codeGainFromIndex(predictor, mode, index & ((1 << codeBits) - 1), codeBits, code,
                codeOffset);
    }

    public static void decodeCodeGain(final NoiseState predictor, final int mode, final int index, final int[] code,
            final int codeOffset, final int[] codeGain, final int codeGainOffset) {
        codeGain[codeGainOffset] = codeGainFromIndex(predictor, mode, index, 5, code, codeOffset);
    }

    /**
     * The code gain (Q1): the energy predicted from the last four quantized energies (kept in dB,
     * Q10), less the code vector's own energy, times the coded factor of -12 to +12 dB.
     */
    private static int codeGainFromIndex(final NoiseState predictor, final int mode, final int index, final int bits,
            final int[] code, final int offset) {
        final int[] past = predictor.codebook;
        final double predictedDb = codeGainMeanDb[mode & 7] + (0.68 * past[0] + 0.58 * past[1] + 0.34 * past[2]
                + 0.19 * past[3]) / 1024.0;
        double energy = 0.0;
        for (int i = 0; i < 40; i++) {
            final double c = code[offset + i] / 8192.0;
            energy += c * c;
        }
        final double rms = Math.sqrt(energy / 40.0 + 1e-6);
        final double factorDb = -12.0 + 24.0 * index / ((1 << bits) - 1);
        final double gain = Math.pow(10.0, (predictedDb + factorDb) / 20.0) / rms;
        past[3] = past[2];
        past[2] = past[1];
        past[1] = past[0];
        past[0] = (int) Math.round(factorDb * 1024.0);
        final double scaled = gain * 2.0;
        return scaled > 32767.0 ? 32767 : (int) Math.round(scaled);
    }

    public static void concealCodeGain(final BitrateState st, final NoiseState predictor, final int state,
            final int[] gain, final int offset) {
        int median = median(st.bandSizes, 5);
        if (median > st.bitCount) {
            median = st.bitCount;
        }
        gain[offset] = median * codeGainDown[state > 7 ? 7 : state] >> 15;
        // the predictor drifts down 3 dB a lost frame
        int average = 0;
        for (int i = 0; i < 4; i++) {
            average += predictor.codebook[i];
        }
        average = (average >> 2) - 3072;
        if (average < -14336) {
            average = -14336;
        }
        for (int i = 3; i > 0; i--) {
            predictor.codebook[i] = predictor.codebook[i - 1];
        }
        predictor.codebook[0] = average;
    }

    public static void updateCodeGain(final BitrateState st, final short badFrame, final short previousBadFrame,
            final int[] gain, final int offset) {
        if (badFrame == 0) {
            if (previousBadFrame != 0 && gain[offset] > st.bitPos) {
                gain[offset] = st.bitPos;
            }
            st.bitPos = gain[offset];
        }
        st.bitCount = gain[offset];
        shiftIn(st.bandSizes, 5, gain[offset]);
    }

    /**
     * In steady background noise (the LSPs close to their average) the code gain is smoothed over
     * the last seven gains.
     */
    public static int adjustCodeGain(final LongTermState st, final int mode, final int codeGain, final int[] lsp,
            final int lspOffset, final int[] average, final int averageOffset, final short badFrame,
            final short previousBadFrame, final short degradedFrame, final short previousDegradedFrame,
            final int backgroundFlag, final int stationaryCount) {
        shiftIn(st.history, st.history.length, codeGain);
        long difference = 0;
        for (int k = 0; k < 10; k++) {
            final int avg = Math.abs(average[averageOffset + k]) + 1;
            difference += (long) Math.abs(lsp[lspOffset + k] - average[averageOffset + k]) * 1024 / avg;
        }
        if (difference < 4096) {
            st.counter++;
        }
        else {
            st.counter = 0;
        }
        st.hangover = st.counter > 10 ? 1 : 0;
        if (mode > 3 && mode != 6 || st.hangover == 0 && backgroundFlag == 0) {
            return codeGain;
        }
        long sum = 0;
        for (int i = 0; i < st.history.length; i++) {
            sum += st.history[i];
        }
        return (int) (sum / st.history.length);
    }

    // ----- excitation -----

    /**
     * Builds the excitation from the pitch part (in exc) and the innovation, spreading the
     * innovation's pulses more the weaker the pitch gain (none after an onset).
     */
    public static void applyDispersion(final PulseState st, final int mode, final int[] exc, final int offset,
            final int codeGain, final int pitchGain, final int[] innovation, final int innovationOffset,
            final int pitchFactor, final int shift) {
        shiftIn(st.taps, st.taps.length, pitchGain);
        int strength = pitchGain < 9830 ? 0 : (pitchGain < 14746 ? 1 : 2);
        if (st.onset != 0 || mode == 7 || mode == 6) {
            strength = 2;
        }
        st.endPos = strength;
        final int centre = strength == 0 ? 19661 : (strength == 1 ? 26214 : 32767);
        final int side = (32767 - centre) >> 1;
        for (int i = 0; i < 40; i++) {
            int inno = innovation[innovationOffset + i] * centre;
            if (i > 0) {
                inno += innovation[innovationOffset + i - 1] * side;
            }
            if (i < 39) {
                inno += innovation[innovationOffset + i + 1] * side;
            }
            inno >>= 15;
            final long sum = ((long) exc[offset + i] * pitchFactor + (long) inno * codeGain) << shift;
            exc[offset + i] = clamp16((int) ((sum + 16384) >> 15));
        }
    }

    /**
     * The square root of value, normalized: with exp[offset] the even shift that brings value near
     * 2^31, the result is sqrt(value << exp) * 2^15, so result >> (exp / 2 + 15) is sqrt(value).
     */
    public static int squareRoot(final int value, final int[] exp, final int offset) {
        if (value <= 0) {
            exp[offset] = 0;
            return 0;
        }
        int e = 0;
        while (e < 30 && ((long) value << (e + 2)) < 0x80000000L) {
            e += 2;
        }
        exp[offset] = e;
        return (int) (Math.sqrt((double) ((long) value << e)) * 32768.0);
    }

    /**
     * Keeps the excitation level from rising far above the median of the last nine levels (above
     * it at all for an unstable frame).
     */
    public static void controlExcitationEnergy(final int[] exc, final int offset, final int level, final int[] history,
            final int historyOffset, final int stationaryCount, final short previousBadFrame, final short unstable) {
        final int[] sorted = new int[9];
        copy(sorted, 0, history, historyOffset, 9);
        final int median = median(sorted, 9);
        final int limit = unstable != 0 || previousBadFrame != 0 ? median : median << 1;
        if (level > limit && level > 0) {
            final int scale = (int) ((long) limit * 32767 / level);
            for (int i = 0; i < 40; i++) {
                exc[offset + i] = exc[offset + i] * scale >> 15;
            }
        }
    }

    /** Scales the enhanced excitation to the energy of the plain one. */
    public static void normalizeExcitation(final int[] exc, final int offset, final int[] enhanced,
            final int enhancedOffset) {
        double plain = 0.0;
        double boosted = 0.0;
        for (int i = 0; i < 40; i++) {
            plain += (double) exc[offset + i] * exc[offset + i];
            boosted += (double) enhanced[enhancedOffset + i] * enhanced[enhancedOffset + i];
        }
        if (boosted == 0.0) {
            return;
        }
        final double gain = Math.sqrt(plain / boosted);
        for (int i = 0; i < 40; i++) {
            enhanced[enhancedOffset + i] = clamp16((int) Math.round(enhanced[enhancedOffset + i] * gain));
        }
    }

    // ----- synthesis -----

    /**
     * The LPC synthesis filter 1/A(z) over length samples, starting from the memory (the last 10
     * outputs). Returns 1 when a sample overflowed. With update set the memory takes the last 10
     * outputs.
     */
    public static int synthesize(final int[] a, final int aOffset, final int[] x, final int xOffset, final int[] y,
            final int yOffset, final int length, final int[] memory, final int memoryOffset, final int update) {
        final int[] work = new int[length + 10];
        copy(work, 0, memory, memoryOffset, 10);
        int overflow = 0;
        for (int n = 0; n < length; n++) {
            long acc = (long) x[xOffset + n] * a[aOffset];
            for (int i = 1; i <= 10; i++) {
                acc -= (long) a[aOffset + i] * work[n + 10 - i];
            }
            int out = (int) ((acc + 2048) >> 12);
            if (out > 32767 || out < -32768) {
                overflow = 1;
                out = clamp16(out);
            }
            work[n + 10] = out;
            y[yOffset + n] = out;
        }
        if (update != 0) {
            copy(memory, memoryOffset, work, length, 10);
        }
        return overflow;
    }

    public static void resynthesize(final int[] a, final int aOffset, final int[] x, final int xOffset, final int[] y,
            final int yOffset, final int length, final int[] memory, final int memoryOffset, final int update) {
        synthesize(a, aOffset, x, xOffset, y, yOffset, length, memory, memoryOffset, update);
    }

    /**
     * Short-term post-filter A(z/0.7)/A(z/0.75) on each subframe, with the output scaled back to
     * the input's energy.
     */
    public static void postFilter(final ExcitationState st, final int mode, final int[] speech, final int offset,
            final int[] a, final int aOffset) {
        final int[] num = new int[11];
        final int[] den = new int[11];
        final int[] residual = new int[40];
        final int[] out = new int[40];
        for (int sf = 0; sf < 4; sf++) {
            final int base = offset + 40 * sf;
            int wn = 4096;
            int wd = 4096;
            for (int i = 0; i <= 10; i++) {
                num[i] = a[aOffset + 11 * sf + i] * wn >> 12;
                den[i] = a[aOffset + 11 * sf + i] * wd >> 12;
                wn = wn * 2867 >> 12;
                wd = wd * 3072 >> 12;
            }
            for (int n = 0; n < 40; n++) {
                long acc = (long) speech[base + n] * num[0];
                for (int i = 1; i <= 10; i++) {
                    final int past = n - i >= 0 ? speech[base + n - i] : st.history[40 + n - i];
                    acc += (long) num[i] * past;
                }
                residual[n] = clamp16((int) ((acc + 2048) >> 12));
            }
            copy(st.history, 0, speech, base, 40);
            synthesize(den, 0, residual, 0, out, 0, 40, st.lsf, 0, 1);
            normalizeExcitation(speech, base, out, 0);
            copy(speech, base, out, 0, 40);
        }
        st.count++;
    }

    /**
     * The output high-pass filter (cut-off near 80 Hz), which also doubles the level.
     */
    public static void postProcess(final CorrelationState st, final int[] speech, final int offset) {
        for (int n = 0; n < 160; n++) {
            final int x0 = speech[offset + n];
            final long acc = 7699L * x0 - 15398L * st.windowStart + 7699L * st.windowEnd + 15836L * st.windowSize
                    - 7667L * st.offset;
            final int y0 = (int) ((acc + 4096) >> 13);
            st.windowEnd = st.windowStart;
            st.windowStart = x0;
            st.offset = st.windowSize;
            st.windowSize = y0;
            speech[offset + n] = clamp16(y0 << 1);
        }
    }

    // ----- background and comfort noise -----

    /**
     * Background detection: the frame counts as background when its energy stays near the lowest
     * of the last 60 frames and the pitch gains are low. count counts the background frames in a
     * row (to 20). Returns 1 for background.
     */
    public static int detectBackground(final PitchHistory st, final int[] pitchGains, final int gainOffset,
            final int[] speech, final int offset, final int[] count, final int countOffset) {
        long energy = 0;
        for (int n = 0; n < 160; n++) {
            energy += (long) speech[offset + n] * speech[offset + n];
        }
        final int frameEnergy = (int) Math.min(energy / 160, Integer.MAX_VALUE);
        shiftIn(st.lags, st.lags.length, frameEnergy);
        int lowest = Integer.MAX_VALUE;
        for (int i = 0; i < st.lags.length; i++) {
            if (st.lags[i] < lowest) {
                lowest = st.lags[i];
            }
        }
        final int[] gains = new int[9];
        copy(gains, 0, pitchGains, gainOffset, 9);
        final boolean lowPitch = median(gains, 9) < 9830;
        final boolean background = lowPitch && frameEnergy <= 2 * (long) lowest + 400;
        if (background) {
            st.lastIndex = 7;
            if (count[countOffset] < 20) {
                count[countOffset]++;
            }
        }
        else {
            if (st.lastIndex > 0) {
                st.lastIndex--;
            }
            count[countOffset] = 0;
        }
        return background || st.lastIndex > 0 ? 1 : 0;
    }

    /**
     * Keeps the comfort-noise parameters of the speech frames: the averaged LSPs and the frame
     * level (dB times 100).
     */
    public static void updateSilenceState(final FrameParams dtx, final int[] lsp, final int offset, final int[] speech,
            final int speechOffset) {
        for (int k = 0; k < 10; k++) {
            dtx.lsfTarget[k] = (dtx.lsfTarget[k] * 3 + lsp[offset + k]) >> 2;
        }
        long energy = 0;
        for (int n = 0; n < 160; n++) {
            energy += (long) speech[speechOffset + n] * speech[speechOffset + n];
        }
        final int level = (int) Math.round(1000.0 * Math.log10(energy / 160.0 + 1.0));
        dtx.energy = (short) ((dtx.energy * 3 + level) >> 2);
    }

    /**
     * Comfort noise: a SID update sets the level and the LSPs, then random excitation at that level
     * goes through the synthesis filter.
     */
    public static void decodeSilenceFrame(final FrameParams dtx, final int[] memory, final int memoryOffset,
            final ShortTermState lspState, final NoiseState predictor, final LongTermState gainAdapt,
            final int silenceState, final int mode, final short[] params, final int[] speech, final int[] a) {
        if (dtx.validData != 0) {
            dtx.energy = (short) (params[4] * 150);
            final int[] lsp = new int[10];
            decodeLspSet(lspState, params, 1, 3, lsp, 0);
            copy(dtx.lsfTarget, 0, lsp, 0, 10);
        }
        copy(lspState.lsp, 0, dtx.lsfTarget, 0, 10);
        for (int sf = 0; sf < 4; sf++) {
            lspToCoefficients(lspState.lsp, a, 11 * sf);
        }
        final double rms = Math.pow(10.0, dtx.energy / 2000.0);
        final int[] noise = new int[160];
        for (int n = 0; n < 160; n++) {
            noiseSeed = noiseSeed * 31821 + 13849;
            noise[n] = clamp16((int) Math.round(((short) noiseSeed / 32768.0) * rms * 1.7));
        }
        for (int sf = 0; sf < 4; sf++) {
            synthesize(a, 11 * sf, noise, 40 * sf, speech, 40 * sf, 40, memory, memoryOffset, 1);
        }
        fill(predictor.codebook, 0, 0, 4);
        gainAdapt.counter = 0;
    }

    // ----- small helpers -----

    private static void shiftIn(final int[] buffer, final int length, final int value) {
        for (int i = 0; i < length - 1; i++) {
            buffer[i] = buffer[i + 1];
        }
        buffer[length - 1] = value;
    }

    private static int median(final int[] values, final int length) {
        final int[] sorted = new int[length];
        System.arraycopy(values, 0, sorted, 0, length);
        java.util.Arrays.sort(sorted);
        return sorted[length >> 1];
    }
}

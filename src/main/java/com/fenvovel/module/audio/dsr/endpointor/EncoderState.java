package com.fenvovel.module.audio.dsr.endpointor;

/**
 * The decoder state of the frame decoder (FrameProcessorBase) that DsrSpeechStream runs.
 */
public final class EncoderState {
    /**
     * The excitation being built: excitationHistory from excitationOffset on.
     */
    public int[] excitationBuffer;

    /**
     * Past excitation (154 samples) and the current subframe (40).
     */
    public int[] excitationHistory = new int[194];

    /**
     * The LSPs of the previous frame.
     */
    public int[] previousLsp = new int[10];

    /**
     * The last 10 outputs of the synthesis filter.
     */
    public int[] synthesisMemory = new int[10];

    /**
     * The last 9 pitch gains.
     */
    public int[] pitchGainHistory = new int[9];

    /**
     * The last 9 excitation levels.
     */
    public int[] energyHistory = new int[9];

    /**
     * 1 when the previous frame was lost.
     */
    public short previousBadFrame;

    /**
     * 1 when the previous frame was degraded.
     */
    public short previousDegradedFrame;

    /**
     * Background frames in a row.
     */
    public int stationaryCount;

    /**
     * The last pitch gain, at most 13017.
     */
    public int lastPitchGain;

    /**
     * The pitch lag of the previous subframe.
     */
    public int previousLag;

    /**
     * Where the current subframe starts in excitationBuffer.
     */
    public int excitationOffset;

    /**
     * The lag the frame carried, before concealment.
     */
    public int decodedLag;

    /**
     * 1 while the signal is background noise.
     */
    public int backgroundFlag;

    /**
     * Lost frames in a row, 0 to 6.
     */
    public int badFrameState;

    /**
     * Background detection: frame energies and hangover.
     */
    public PitchHistory backgroundState = new PitchHistory();

    /**
     * Pitch gain concealment: the last gains.
     */
    public LpcFrameState pitchGainState = new LpcFrameState();

    /**
     * The running average of the LSPs.
     */
    public VqState lspAverage = new VqState();

    /**
     * The LSP decoder: past residual and current LSPs.
     */
    public ShortTermState lspState = new ShortTermState();

    /**
     * Code gain smoothing in background noise.
     */
    public LongTermState gainAdaptState = new LongTermState();

    /**
     * Innovation dispersion: onset flag and pitch gains.
     */
    public PulseState dispersionState = new PulseState();

    /**
     * Code gain prediction: the last four quantized energies.
     */
    public NoiseState gainPredictor = new NoiseState();

    /**
     * DTX (comfort noise) state.
     */
    public FrameParams dtxState = new FrameParams();

    /**
     * Code gain concealment: the last gains.
     */
    public BitrateState codeGainState = new BitrateState();

}

package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 编码器状态，用于存储编码过程中的状态信息
 */
public final class EncoderState {
    /**
     * 缓冲区
     */
    public int[] excitationBuffer;

    /**
     * 输入缓冲区
     */
    public int[] excitationHistory = new int[194];

    /**
     * 上一帧LSF系数
     */
    public int[] previousLsp = new int[10];

    /**
     * 当前帧LSF系数
     */
    public int[] synthesisMemory = new int[10];

    /**
     * 上一帧增益
     */
    public int[] pitchGainHistory = new int[9];

    /**
     * 当前帧增益
     */
    public int[] energyHistory = new int[9];

    /**
     * 采样率ID
     */
    public short previousBadFrame;

    /**
     * 模式 ID
     */
    public short previousDegradedFrame;

    /**
     * 带宽
     */
    public int stationaryCount;

    /**
     * LPC 阶数
     */
    public int lastPitchGain;

    /**
     * 历史长度
     */
    public int previousLag;

    /**
     * 帧大小
     */
    public int excitationOffset;

    /**
     * 当前子帧索引
     */
    public int decodedLag;

    /**
     * 当前帧索引
     */
    public int backgroundFlag;

    /**
     * 增益值
     */
    public int badFrameState;

    /**
     * 基音历史记录
     */
    public PitchHistory backgroundState = new PitchHistory();

    /**
     * LPC 帧状态
     */
    public LpcFrameState pitchGainState = new LpcFrameState();

    /**
     * 向量量化状态
     */
    public VqState lspAverage = new VqState();

    /**
     * 短时分析状态
     */
    public ShortTermState lspState = new ShortTermState();

    /**
     * 长期分析状态
     */
    public LongTermState gainAdaptState = new LongTermState();

    /**
     * 脉冲分析状态
     */
    public PulseState dispersionState = new PulseState();

    /**
     * 噪声分析状态
     */
    public NoiseState gainPredictor = new NoiseState();

    /**
     * 帧状态
     */
    public FrameParams dtxState = new FrameParams();

    /**
     * 比特率分配状态
     */
    public BitrateState codeGainState = new BitrateState();

}

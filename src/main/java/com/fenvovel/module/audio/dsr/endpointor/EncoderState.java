package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 编码器状态，用于存储编码过程中的状态信息
 */
public final class EncoderState {
    /**
     * 缓冲区
     */
    public int[] buffer;

    /**
     * 输入缓冲区
     */
    public int[] signal = new int[194];

    /**
     * 上一帧LSF系数
     */
    public int[] lsfPrev = new int[10];

    /**
     * 当前帧LSF系数
     */
    public int[] lsfCurr = new int[10];

    /**
     * 上一帧增益
     */
    public int[] gainHistory = new int[9];

    /**
     * 当前帧增益
     */
    public int[] gainCurrent = new int[9];

    /**
     * 采样率ID
     */
    public short sampleRateId;

    /**
     * 模式 ID
     */
    public short modeId;

    /**
     * 带宽
     */
    public short bandwidth;

    /**
     * LPC 阶数
     */
    public int lpcOrder;

    /**
     * 历史长度
     */
    public int historyLength;

    /**
     * 帧大小
     */
    public int frameSize;

    /**
     * 当前子帧索引
     */
    public int subframeIndex;

    /**
     * 当前帧索引
     */
    public int frameIndex;

    /**
     * 增益值
     */
    public int gain;

    /**
     * 基音历史记录
     */
    public PitchHistory pitchState = new PitchHistory();

    /**
     * LPC 帧状态
     */
    public LpcFrameState lpcState = new LpcFrameState();

    /**
     * 向量量化状态
     */
    public VqState vqState = new VqState();

    /**
     * 短时分析状态
     */
    public ShortTermState shortTermState = new ShortTermState();

    /**
     * 长期分析状态
     */
    public LongTermState longTermState = new LongTermState();

    /**
     * 脉冲分析状态
     */
    public PulseState pulseState = new PulseState();

    /**
     * 噪声分析状态
     */
    public NoiseState noiseState = new NoiseState();

    /**
     * 帧状态
     */
    public FrameParams frameState = new FrameParams();

    /**
     * 比特率分配状态
     */
    public BitrateState bitrateState = new BitrateState();

}

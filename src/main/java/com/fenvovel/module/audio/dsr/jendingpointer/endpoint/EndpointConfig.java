package com.fenvovel.module.audio.dsr.jendingpointer.endpoint;

/**
 * 端点检测配置类
 * 用于存储端点检测的配置参数
 */
public final class EndpointConfig {
    /**
     * 帧长度，单位为采样点
     */
    public int frameSamples;

    /**
     * 语音开始阈值，基于能量
     */
    public int souThreshold;

    /**
     * 语音结束阈值，基于能量
     */
    public int eouThreshold;

    /**
     * 语音开始偏移量，单位为帧
     */
    public int startOffsetFrames;

    /**
     * 语音结束偏移量，单位为帧
     */
    public int endOffsetFrames;

    /**
     * 最大停顿帧数，单位为帧
     */
    public int maxPauseFrames;

    /**
     * 采样率，单位为Hz
     */
    private int samplingRate;

    /**
     * 帧长度，单位为毫秒
     */
    private int frameLengthMs;

    /**
     * 语音开始偏移量，单位为毫秒
     */
    private int startOffsetMs;

    /**
     * 语音结束偏移量，单位为毫秒
     */
    private int endOffsetMs;

    /**
     * 能量排名
     */
    public int engRank;

    /**
     * 帧移，单位为毫秒
     */
    private int frameShiftMs;

    /**
     * 最大停顿时间，单位为毫秒
     */
    private int maxPauseMs;

    /**
     * 语音开始因子，基于能量
     */
    private float souFactor;

    /**
     * 语音结束因子，基于能量
     */
    private float eouFactor;

    /**
     * 默认构造函数，使用默认配置
     */
    public EndpointConfig() {
        // 初始化配置参数
        samplingRate = 8000;              // 默认采样率8000Hz
        frameLengthMs = 20;               // 默认帧长度20ms
        frameShiftMs = 20;                // 默认帧移20ms
        engRank = 10;                     // 默认能量排名10
        souFactor = 0.025F;               // 默认语音开始因子0.025
        eouFactor = 0.025F;               // 默认语音结束因子0.025
        maxPauseMs = 1000;                // 默认最大停顿时间1000ms
        startOffsetMs = 300;              // 默认语音开始偏移300ms
        endOffsetMs = 500;                // 默认语音结束偏移500ms

        // 计算内部参数
        computeDerived();
    }

    /**
     * 带参数的构造函数，使用自定义配置
     *
     * @param samplingRate    采样率，单位为Hz
     * @param frameLengthMs   帧长度，单位为毫秒
     * @param frameShiftMs    帧移，单位为毫秒
     * @param souFactor       语音开始因子
     * @param eouFactor       语音结束因子
     * @param maxPauseMs      最大停顿时间，单位为毫秒
     * @param engRank         能量排名
     * @param startOffsetMs   语音开始偏移时间，单位为毫秒
     * @param endOffsetMs     语音结束偏移时间，单位为毫秒
     */
    public EndpointConfig(int samplingRate, int frameLengthMs, int frameShiftMs,
            float souFactor, float eouFactor, int maxPauseMs,
            int engRank, int startOffsetMs, int endOffsetMs) {
        // 初始化配置参数
        this.samplingRate = samplingRate;
        // The millisecond and factor inputs are private and this class has no setters, so changing
        // them means building a new config.
        this.frameLengthMs = frameLengthMs;
        this.frameShiftMs = frameShiftMs;
        this.souFactor = souFactor;
        this.eouFactor = eouFactor;
        this.maxPauseMs = maxPauseMs;
        this.engRank = engRank;
        this.startOffsetMs = startOffsetMs;
        this.endOffsetMs = endOffsetMs;

        // 计算内部参数
        computeDerived();
    }

    /**
     * 计算内部参数
     */
    private void computeDerived() {
        // 计算帧长度（采样点数）
        frameSamples = samplingRate * frameLengthMs / 1000;
        
        // 计算语音开始和结束阈值（转换为32768的比例）
        souThreshold = (int)(souFactor * 32768.0F);
        // Factors scale to the 16-bit sample range: the 0.025 default gives (int)819.2 = 819. The
        // cast truncates toward zero.
        eouThreshold = (int)(eouFactor * 32768.0F);

        // 计算各种偏移和停顿帧数
        maxPauseFrames = maxPauseMs / frameShiftMs;
        // Frame counts use frameShiftMs, while frameSamples uses frameLengthMs. Integer division
        // truncates: the defaults give 50, 15 and 25 frames, and 310 ms would still give 15.
        // frameShiftMs must be non-zero.
        startOffsetFrames = startOffsetMs / frameShiftMs;
        endOffsetFrames = endOffsetMs / frameShiftMs;
    }
}

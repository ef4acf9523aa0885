package com.fenvovel.module.audio.dsr.jendingpointer.endpoint;

/**
 * 端点追踪器类
 * 用于追踪语音段的端点信息和状态
 */
public final class EndpointTracker {
    /**
     * 端点检测配置
     */
    public EndpointConfig config;

    /**
     * 当前端点状态
     */
    public EndpointState state;

    /**
     * 语音开始帧索引
     */
    public int speechStartFrame;

    /**
     * 上一个语音帧索引
     */
    public int lastSpeechFrame;

    /**
     * 待定开始帧索引
     */
    public int pendingStartFrame;

    /**
     * 候选开始帧索引
     */
    public int candidateStart;

    /**
     * 候选结束帧索引
     */
    public int candidateEnd;

    /**
     * 总帧数
     */
    public int totalFrames;

    /**
     * 语音开始前状态帧数
     */
    public int preUttFrames;

    /**
     * 语音中状态帧数
     */
    public int inUttFrames;

    /**
     * 语音结束后状态帧数
     */
    public int outUttFrames;

    /**
     * 静音帧数
     */
    public int silentFrames;

    /**
     * Last sample of the previous frame, the base of the next frame's first difference.
     */
    public int previousSample;

    /**
     * Energy of the current frame and of the two frames before it.
     */
    public int energy;
    public int oldEnergy;
    public int olderEnergy;

    /**
     * 默认构造函数，使用默认配置
     */
    public EndpointTracker() {
        // The default config yields 160-sample frames and a 50-frame pause limit.
        this.config = new EndpointConfig();
        reset();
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
     * @param customEngRank   能量排名
     * @param startOffsetMs   语音开始偏移时间，单位为毫秒
     * @param endOffsetMs     语音结束偏移时间，单位为毫秒
     */
    public EndpointTracker(int samplingRate, int frameLengthMs, int frameShiftMs,
            float souFactor, float eouFactor, int maxPauseMs,
            int customEngRank, int startOffsetMs, int endOffsetMs) {
        this.config = new EndpointConfig(samplingRate, frameLengthMs, frameShiftMs,
                                      souFactor, eouFactor, maxPauseMs,
                                      customEngRank, startOffsetMs, endOffsetMs);
        // reset runs after config is set, so every new tracker starts in RESET with all frame
        // markers at -1.
        reset();
    }

    /**
     * 重置追踪器状态到初始值
     */
    public void reset() {
        // 重置端点追踪器状态
        this.speechStartFrame = -1;  // 语音开始帧初始化为-1
        // -1 means no frame recorded yet, which keeps it distinct from frame 0.
        this.lastSpeechFrame = -1;    // 上一个语音帧初始化为-1
        this.pendingStartFrame = -1;  // 待定开始帧初始化为-1
        this.candidateStart = -1;       // 候选开始帧初始化为-1
        this.candidateEnd = -1;         // 候选结束帧初始化为-1
        // totalFrames is not cleared here and keeps its value across resets.
        this.state = EndpointState.RESET;  // 重置状态为RESET
        // 重置各类帧数统计为0
        this.preUttFrames = 0;         // 语音开始前状态帧数
        this.inUttFrames = 0;           // 语音中状态帧数
        this.outUttFrames = 0;          // 语音结束后状态帧数
        this.silentFrames = 0;          // 静音帧数
    }
}

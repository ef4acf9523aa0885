package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 音频段信息实体类
 * 用于存储音频段的基本信息和状态
 */
public final class SegmentInfo {
    /**
     * 音频段在缓冲区中的起始索引
     */
    public int startIndex;

    /**
     * 音频段在缓冲区中的结束索引
     */
    public int endIndex;

    /**
     * 音频段的帧数
     */
    public int frameCount;

    /**
     * 音频段的编码状态
     */
    public CodecFrame state;
}

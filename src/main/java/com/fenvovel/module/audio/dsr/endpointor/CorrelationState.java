/*
 * Holds a correlation window's start, end and size, an offset, a count and the previous lag as
 * integers.
 */
package com.fenvovel.module.audio.dsr.endpointor;

public final class CorrelationState {
    /**
     * 窗口起始采样索引
     */
    int windowStart;

    /**
     * 窗口结束采样索引
     */
    int windowEnd;

    /**
     * 窗口大小（采样数量）
     */
    int windowSize;

    /**
     * 偏移量（用于相关计算）
     */
    int offset;

    /**
     * 计数值
     */
    int count;

    /**
     * 上一帧延迟值
     */
    int lastLag;
}

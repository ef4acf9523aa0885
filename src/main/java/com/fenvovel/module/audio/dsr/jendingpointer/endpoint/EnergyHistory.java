/*
 * Stores SpeechDetector's running sample buffer with its fill count and average, plus a separate
 * 800-slot samples array and position.
 */
package com.fenvovel.module.audio.dsr.jendingpointer.endpoint;

/**
 * 能量历史记录实体类
 * 用于存储音频数据的能量历史信息
 */
public final class EnergyHistory {
    /**
     * 样本缓冲区
     */
    public int[] samples;
    
    /**
     * 当前填充位置
     */
    public int position;
    
    /**
     * 缓冲区数组
     */
    int[] buffer;
    
    /**
     * 已填充大小
     */
    int filled;
    
    /**
     * 平均能量
     */
    long average;

    /**
     * buffer stays null here; SpeechDetector allocates it on the first frame.
     */
    public EnergyHistory(SpeechDetector detector) {
        this.samples = new int[800];
        this.position = 0;
        this.buffer = null;
        this.filled = 0;
        this.average = 0L;
    }

}

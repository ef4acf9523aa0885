package com.fenvovel.module.audio.dsr.endpointor;

/**
 * Per-frame parameters. frameSize, rate and the pitch, energy, gain, shape and sign values are
 * public. The fixed arrays hold 10 LSF entries, 80 excitation and residual samples, and 8 band
 * entries.
 */
public final class FrameParams {
    /**
     * 帧大小（采样数量）
     */
    public int frameSize;

    /**
     * 当前位置
     */
    public int state;

    /**
     * 计数值
     */
    public int erasedCount;

    /**
     * 上一帧
     */
    public int sinceUpdate;

    /**
     * 速率
     */
    public short rate;

    /**
     * 上一帧速率
     */
    public short updatePending;

    /**
     * 编码模式
     */
    public short validData;

    /**
     * 标志位
     */
    public short updateFlag;

    /**
     * 帧类型代码
     */
    public short sidFrame;

    /**
     * 基音增益
     */
    public short pitchGain;

    /**
     * 基音延迟
     */
    public short pitchLag;

    /**
     * 能量等级
     */
    public short energy;

    /**
     * 增益索引
     */
    public short gainIndex;

    /**
     * MSVQ 形状
     */
    public short shape;

    /**
     * 符号
     */
    public short sign;

    /**
     * 窗口大小
     */
    public int hangoverCount;

    /**
     * LSF频谱
     */
    int[] lsfSpectrum = new int[10];

    /**
     * LSF频谱目标值
     */
    int[] lsfTarget = new int[10];

    /**
     * 激励信号
     */
    int[] excitation = new int[80];

    /**
     * 残差信号
     */
    int[] residual = new int[80];

    /**
     * 频带比特位
     */
    int[] bandBits = new int[8];
}

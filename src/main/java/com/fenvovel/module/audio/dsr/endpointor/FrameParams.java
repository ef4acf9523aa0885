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
     * DTX state: 0 speech, 1 comfort noise, 2 muted.
     */
    public int state;

    /**
     * Lost frames in a row while in DTX.
     */
    public int erasedCount;

    /**
     * Frames since the last SID update.
     */
    public int sinceUpdate;

    /**
     * 速率
     */
    public short rate;

    /**
     * Set while a SID update is awaited.
     */
    public short updatePending;

    /**
     * 1 when the SID frame carries new parameters.
     */
    public short validData;

    /**
     * 1 when a SID update is due.
     */
    public short updateFlag;

    /**
     * 1 for a SID frame.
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
     * Hangover frames left.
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

package com.fenvovel.module.audio.dsr.endpointor;

/**
 * LPC帧状态，存储线性预测系数的量化和编码状态
 */
public final class LpcFrameState {
    /**
     * 线性预测系数
     */
    public int[] coefficients = new int[7];

    /**
     * LSF模型阶数
     */
    public int order;

    /**
     * 标志位
     */
    public short flags;
}

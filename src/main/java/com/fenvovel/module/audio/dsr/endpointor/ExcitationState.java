/*
 * Groups a sample count, 40 history values, 10 LSF values, 170 residual values and a
 * QuantizerState for one CodecFrame.
 */
package com.fenvovel.module.audio.dsr.endpointor;

public final class ExcitationState {
    /**
     * 采样计数，用于跟踪当前处理的音频采样数量
     */
    int count;

    /**
     * 历史数据
     */
    int[] history = new int[40];

    /**
     * LSF系数
     */
    int[] lsf = new int[10];

    /**
     * 残差信号，音频帧的编码残差
     */
    int[] residual = new int[170];

    /**
     * 量化器状态，包含量化相关的参数
     */
    public QuantizerState quantizer = new QuantizerState();
}

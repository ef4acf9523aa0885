package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 编解码帧，用于存储编码过程中的状态信息
 */
public final class CodecFrame {
    /**
     * 编码器状态，用于存储当前编码器的状态和参数
     */
    public EncoderState encoderState = new EncoderState();

    /**
     * 激励状态，用于存储激励信号的状态
     */
    public ExcitationState excitationState = new ExcitationState();

    /**
     * 相关性状态，用于存储相关性分析的结果
     */
    public CorrelationState correlationState = new CorrelationState();
}

package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 语音帧处理器，继承自FrameProcessorBase
 * 用于处理语音数据帧
 * 目前实现为空，使用父类的默认实现
 */
public final class SpeechFrameProcessor extends FrameProcessorBase {
}

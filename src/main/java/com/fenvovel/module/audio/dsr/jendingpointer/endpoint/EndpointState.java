/*
 * The six endpoint-detection phases: RESET, PREUTT, INUTT, OUTUTT, END and ERROR.
 * EndpointTracker.reset puts a tracker back to RESET.
 */
package com.fenvovel.module.audio.dsr.jendingpointer.endpoint;

/**
 * 端点检测状态枚举
 * 用于表示语音端点检测的不同状态
 */
public enum EndpointState {
    /**
     * 重置状态，初始化或重置时的状态
     */
    RESET("RESET"),
    
    /**
     * 语音开始前状态，检测到可能的语音开始
     */
    PREUTT("PREUTT"),
    
    /**
     * 语音中状态，正在检测语音段
     */
    INUTT("INUTT"),
    
    /**
     * 语音结束后状态，检测到可能的语音结束
     */
    OUTUTT("OUTUTT"),
    
    /**
     * 结束状态，确认语音结束
     */
    END("END"),
    
    /**
     * 错误状态，检测过程中发生错误
     */
    ERROR("ERROR");

    /**
     * Every constant passes its own name, so the label always equals name().
     */
    private final String label;

    /**
     * 构造函数，初始化枚举值的标签
     *
     * @param label 枚举值的标签
     */
    EndpointState(String label) {
        this.label = label;
    }

    /**
     * 重写toString方法，返回枚举值的标签
     *
     * @return 枚举值的标签
     */
    @Override
    public final String toString() {
        // Prints the same text as name() for every constant.
        return this.label;
    }
}

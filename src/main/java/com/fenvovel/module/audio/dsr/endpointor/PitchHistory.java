package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 基音历史记录结构体
 * 用于存储基音分析的历史信息
 */
public final class PitchHistory {
    /**
     * 历史基音参数
     */
    int[] lags = new int[60];

    /**
     * 上一帧基音索引
     */
    short lastIndex;
}

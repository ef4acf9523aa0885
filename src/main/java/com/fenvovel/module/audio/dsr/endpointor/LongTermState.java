package com.fenvovel.module.audio.dsr.endpointor;

/**
 * An offset, a length and five filter taps, all package-private.
 */
public final class LongTermState {
    /**
     * 偏移量
     */
    int offset;

    /**
     * 长度
     */
    int length;

    /**
     * 长期滤波器系数
     */
    int[] filterTaps = new int[5];
}

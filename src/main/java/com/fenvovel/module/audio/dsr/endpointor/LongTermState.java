package com.fenvovel.module.audio.dsr.endpointor;

/**
 * An offset, a length and five filter taps, all package-private.
 */
public final class LongTermState {
    /**
     * 偏移量
     */
    public int counter;

    /**
     * 长度
     */
    public int hangover;

    /**
     * 长期滤波器系数
     */
    public int[] history = new int[7];
}

package com.fenvovel.module.audio.dsr.endpointor;

/**
 * Pulse start and end positions plus five taps, all package-private.
 */
public final class PulseState {
    /**
     * 脉冲起始位置
     */
    public int onset;

    /**
     * 脉冲终止位置
     */
    int endPos;

    /**
     * 脉冲系数
     */
    int[] taps = new int[5];
}

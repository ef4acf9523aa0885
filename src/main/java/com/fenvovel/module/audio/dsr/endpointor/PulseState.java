package com.fenvovel.module.audio.dsr.endpointor;

/**
 * Dispersion state: onset flag, last strength (endPos) and the last five pitch gains (taps).
 */
public final class PulseState {
    /**
     * 1 after an onset: no dispersion.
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

package com.fenvovel.module.audio.dsr.endpointor;

/**
 * Code gain smoothing state: the last seven gains, a stationary count and a hangover flag.
 */
public final class LongTermState {
    /**
     * Stationary frames in a row.
     */
    public int counter;

    /**
     * 1 while the smoothing holds.
     */
    public int hangover;

    /**
     * The last seven code gains.
     */
    public int[] history = new int[7];
}

/*
 * Holds the previous frame's ten LSF values and the current ten LSPs.
 */
package com.fenvovel.module.audio.dsr.endpointor;

public final class ShortTermState {

    /**
     * 上一帧的LSF系数
     */
    int[] prevLsf = new int[10];

    /**
     * The current LSPs.
     */
    public int[] lsp = new int[10];
}

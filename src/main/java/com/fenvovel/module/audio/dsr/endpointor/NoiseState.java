/*
 * Two four-entry integer arrays: a codebook and its indices.
 */
package com.fenvovel.module.audio.dsr.endpointor;

public final class NoiseState {
    /**
     * 噪声码本
     */
    int[] codebook = new int[4];

    /**
     * 噪声码本索引
     */
    int[] indices = new int[4];
}

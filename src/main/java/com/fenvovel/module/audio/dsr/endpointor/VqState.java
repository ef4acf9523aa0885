package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 向量量化状态
 */
public final class VqState {
    /**
     * The averaged LSPs.
     */
    public int[] values = new int[10];
}

/*
 * One quantization index, held as ExcitationState.quantizer.
 */
package com.fenvovel.module.audio.dsr.endpointor;

public final class QuantizerState {
    /**
     * 量化索引
     */
    int index;
}

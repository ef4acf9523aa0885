package com.fenvovel.framework.data;

/**
 * Receives data buffers for processing.
 */
public interface BufferSink {

    /**
     * Handles the given buffer.
     * 
     * @param offset
     *            the offset associated with the buffer
     * @param window
     *            the current data segment
     */
    public void accept(int offset, final DataBuffer window);
}

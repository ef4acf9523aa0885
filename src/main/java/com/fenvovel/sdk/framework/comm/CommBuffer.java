package com.fenvovel.sdk.framework.comm;

/**
 * A source of byte blocks read by index, with flush.
 */
public interface CommBuffer {
    byte[] readBlock(int index);
    void flush();

    /**
     * The next encoded request, or null when there is nothing to send (readBlock).
     */
    default byte[] nextRequest(int index) {
        return readBlock(index);
    }
}

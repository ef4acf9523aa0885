package com.fenvovel.sdk.framework.comm;

/**
 * A source of byte blocks read by index, with flush.
 */
public interface CommBuffer {
    byte[] readBlock(int index);
    void flush();
}

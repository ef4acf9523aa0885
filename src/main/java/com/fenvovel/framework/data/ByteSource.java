package com.fenvovel.framework.data;

/**
 * Interface for reading data into byte arrays.
 */
public interface ByteSource {

    /**
     * Reads bytes into the given range of the array.
     */
    int read(final byte[] out, final int off, final int len);

    /**
     * Reads bytes into the given array.
     */
    int read(final byte[] out);

    /**
     * Closes this source and releases resources.
     */
    void close();
}

package com.fenvovel.framework.data;

import java.io.IOException;

/**
 * Interface for reading data into byte arrays.
 */
public interface ByteSource {

    /**
     * Reads bytes into the given range of the array.
     */
    int read(final byte[] out, final int off, final int len) throws IOException;

    /**
     * Reads bytes into the given array.
     */
    int read(final byte[] out) throws IOException;

    /**
     * Closes this source and releases resources.
     */
    void close() throws IOException;
}

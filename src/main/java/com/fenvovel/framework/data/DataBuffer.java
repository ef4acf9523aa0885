package com.fenvovel.framework.data;

/**
 * Interface for a byte buffer with typed read/write operations.
 */
public interface DataBuffer {

    /**
     * Reads a long value.
     */
    long readLong(final int position);

    /**
     * Appends the given object.
     */
    DataBuffer append2(final Object obj);

    /**
     * Writes a long value.
     */
    void writeLong(final long value);

    /**
     * Writes a long value at the specified position.
     */
    void writeLongAt(final long value, final int pos);

    /**
     * Copies data from another buffer.
     */
    void copyFrom(final DataBuffer dataBuffer, final int value);

    /**
     * Writes a string.
     */
    void writeString(final String str);

    /**
     * Writes a string at the specified position.
     */
    void writeStringAt(final String str, final int pos);

    /**
     * Writes the given bytes.
     */
    void writeBytes(final byte[] src);

    /**
     * @return true if more data is available
     */
    boolean hasMore();

    /**
     * @return the current position
     */
    int position();

    /**
     * Reads a string.
     */
    String readString(final int position);

    /**
     * @return the current limit
     */
    int limit();

    /**
     * Sets the buffer's limit.
     */
    void setLimit(final int value);

    /**
     * Returns a sub-buffer of the given size.
     */
    DataBuffer slice(final int size);

    /**
     * @return the buffer content as bytes
     */
    byte[] toBytes();

    /**
     * @return the number of remaining bytes
     */
    int remaining();

    /**
     * @return the underlying bytes
     */
    byte[] rawBytes();
}

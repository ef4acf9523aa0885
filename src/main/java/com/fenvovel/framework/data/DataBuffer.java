package com.fenvovel.framework.data;

/**
 * A record node: longs, strings, child nodes and a binary payload, as TxNode holds them.
 */
public interface DataBuffer {

    /**
     * Reads a long value.
     */
    long readLong(final int position);

    /**
     * Appends the given object.
     */
    DataBuffer appendChild(final Object obj);

    /**
     * Writes a long value.
     */
    void writeLong(final long value);

    /**
     * Writes a long value at the specified position.
     */
    void writeLongAt(final long value, final int pos);

    /**
     * Sets the child at the given index, adding null children up to it.
     */
    void setChild(final DataBuffer dataBuffer, final int value);

    /**
     * Makes this buffer a copy of the whole given buffer: values, strings, children and binary.
     */
    void copyFrom(final DataBuffer dataBuffer);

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
     * @return true if the buffer holds no longs, strings, children or binary
     */
    boolean isEmpty();

    /**
     * @return the number of longs
     */
    int longCount();

    /**
     * Reads a string.
     */
    String readString(final int position);

    /**
     * @return the number of strings
     */
    int getStringCount();

    /**
     * Removes the child at the given index.
     */
    void removeChild(final int value);

    /**
     * Returns the child at the given index, or null.
     */
    DataBuffer getChild(final int index);

    /**
     * @return the binary payload (writeBytes)
     */
    byte[] getBinary();

    /**
     * @return the number of children
     */
    int getChildCount();

    /**
     * @return the whole buffer serialized, its format code first
     */
    byte[] toByteArray();

    // The names below are the ones the callers use for the methods above.

    /**
     * Appends a string (writeString).
     */
    default void add(final String str) {
        writeString(str);
    }

    /**
     * Sets the binary payload (writeBytes).
     */
    default void add(final byte[] bytes) {
        writeBytes(bytes);
    }

    /**
     * Appends a child buffer (appendChild).
     */
    default void append(final DataBuffer child) {
        appendChild(child);
    }

    default int getInt(final int position) {
        return (int) readLong(position);
    }

    default String getString(final int position) {
        return readString(position);
    }

    /**
     * @return the number of children (getChildCount)
     */
    default int size() {
        return getChildCount();
    }

    /**
     * Appends a boolean as the long 1 or 0, as records write their flags.
     */
    default void addBoolean(final boolean value) {
        writeLong(value ? 1L : 0L);
    }
}

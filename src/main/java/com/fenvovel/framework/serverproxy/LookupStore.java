package com.fenvovel.framework.serverproxy;

import com.fenvovel.framework.data.DataBuffer;

/**
 * Provides a lookup table keyed by two (category and ID) bytes and returns a
 * value string. The table also can provide DataBuffers of its entries.
 */
public interface LookupStore {
    /**
     * Returns the lookup value given a category and ID lookup pair.
     */
    String getValue(byte category, byte id);

    /**
     * Adds a lookup entry.
     */
    void putValue(byte category, byte id, String text);

    /**
     * Returns the entries as an array of DataBuffer objects.
     */
    DataBuffer[] getEntries();

    /**
     * Stores a value (putValue).
     */
    default void request(byte category, byte id, String text) {
        putValue(category, id, text);
    }
}

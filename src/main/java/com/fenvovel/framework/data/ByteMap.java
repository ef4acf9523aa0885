package com.fenvovel.framework.data;

import java.util.Enumeration;

/**
 * Interface for a key-value store with byte array values (associative array).
 */
public interface ByteMap {

    /**
     * Ensures room for the given number of entries.
     */
    void ensureCapacity(final int count);

    /**
     * @return true if the key is present
     */
    boolean containsKey(final Integer key);

    /**
     * Stores the value for the given key.
     */
    byte[] put(final Integer key, final byte[] value);

    /**
     * Returns an enumeration of all keys.
     */
    Enumeration keys();

    /**
     * Returns the value for the given key.
     */
    byte[] get(final Integer key);

    /**
     * Removes the entry for the given key.
     */
    Integer remove(final Integer key);

    /**
     * compact, flush and sync take no arguments and return nothing. What each does is left wholly
     * to the implementation.
     */
    void compact();

    /**
     * @return the current number of entries
     */
    int size();

    void flush();

    void sync();

    /**
     * Removes all entries.
     */
    void clear();

    /**
     * Removes all entries and makes room for the given number (clear, ensureCapacity).
     */
    default void reset(final int count) {
        clear();
        ensureCapacity(count);
    }

    default void save() {
        flush();
    }
}

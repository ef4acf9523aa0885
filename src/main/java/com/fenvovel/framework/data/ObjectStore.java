package com.fenvovel.framework.data;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Interface for a generic object collection with iteration support.
 */
public interface ObjectStore {

    /**
     * Adds the given object to the store.
     */
    void add(final Object key);

    /**
     * Removes all entries from the store.
     */
    void clear();

    /**
     * Not the same as size(), which counts the elements currently held.
     */
    int capacity();

    /**
     * Checks whether the store contains the given key.
     */
    boolean containsKey(final Object key);

    /**
     * @return an enumeration over the stored keys
     */
    Enumeration keys();

    /**
     * Retrieves the value associated with the given key.
     */
    Object get(final Object key);

    /**
     * @return all values as a vector
     */
    Vector elements();

    /**
     * Appends all the store's values to the given vector; the store is left unchanged.
     */
    void copyValuesTo(final Vector v);

    /**
     * @return the current number of elements in the store
     */
    int size();

    /**
     * Removes the entry with the given key.
     */
    Object remove(final Object key);

    /**
     * Inserts a key-value pair into the store.
     */
    Object put(final Object key, final Object value);

    Object peek();

    /**
     * Takes an int new capacity and returns nothing. Whether stored elements survive is up to the
     * implementation.
     */
    void resize(final int newCapacity);

    /**
     * The stored values, as elements() returns them.
     */
    default Vector getValues() {
        return elements();
    }
}

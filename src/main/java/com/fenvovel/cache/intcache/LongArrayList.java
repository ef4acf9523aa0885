package com.fenvovel.cache.intcache;

/**
 * Growable list of long values.
 */
public final class LongArrayList {

    /*-------------------------------------------------------------------
     * Private members
     *-----------------------------------------------------------------*/

    /**
     * Elements of the vector.
     */
    private long[] elements;

    /**
     * Number of elements actually stored.
     */
    private int count;

    /*-------------------------------------------------------------------
     * Public constructors
     *-----------------------------------------------------------------*/

    /**
     * Constructor
     * 
     * @param initialCapacity the initial capacity.
     */
    public LongArrayList(int initialCapacity) {
        elements = new long[initialCapacity];
    }

    /**
     * Finds the index of the first occurrence of the given key in this list,
     * or returns -1 if the key was not found. The search always starts at the
     * first element; <code>index</code> is not used.
     * 
     * @param key the key to be searched for.
     * @param index not used.
     * @return the index of the first occurrence of the given key in this
     *         list, or -1 if the key was not found.
     */
    private synchronized int indexOf(long key, int index) {
        for (int i = 0; i < count; i++) {
            if (key == elements[i])
                return i;
        }

        return -1;
    }

    /**
     * Removes the value at the given index, sliding all the elements greater
     * than the index down by one position. Returns the value that was removed.
     * 
     * @param index the index of the value to remove.
     * @return the value at the given index.
     * @exception ArrayIndexOutOfBoundsException if the <code>index</code> is out
     *            of bounds.
     */
    private synchronized long removeAt(int index) {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException("" + index + " >= " + count);
        if (index < 0)
            throw new ArrayIndexOutOfBoundsException(index);

        int j = count - index - 1;
        if (j > 0)
            System.arraycopy(elements, index + 1, elements, index, j);
        count--;
        long obj = elements[count];
        elements[count] = 0;

        return obj;
    }

    /**
     * Returns the number of elements currently this vector.
     * 
     * @return number of elements of the vector.
     */
    public final synchronized int size() {
        return count;
    }

    /**
     * Returns the value at the given index.
     * 
     * @param index index of the value to be returned.
     * @return the value at the given index.
     * @exception ArrayIndexOutOfBoundsException if the <code>index</code> is
     *            not less than the size.
     */
    public final synchronized long get(int index) {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException("" + index + " >= " + count);
        return elements[index];
    }

    /**
     * Tests if the given value is an element in this vector.
     * 
     * @param key the value to search for.
     * @return true if the value is an element within this vector; false
     *         otherwise.
     */
    public final boolean contains(long key) {
        return indexOf(key, 0) >= 0;
    }

    /**
     * Removes all elements from this vector, after this call <code>size()</code>
     * will return zero.
     */
    public final synchronized void clear() {
        for (int i = 0; i < count; i++) {
            elements[i] = 0;
        }
        count = 0;
    }

    /**
     * Adds a value to the end of the vector.
     * 
     * @param key the value to be added to the vector.
     */
    public final synchronized void add(long key) {
        // grow the vector if necessary
        int minCapacity = count + 1;
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            long[] oldData = elements;
            int newCapacity = oldCapacity << 1; // increment
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elements = new long[newCapacity];
            System.arraycopy(oldData, 0, elements, 0, count);
        }
        elements[count++] = key;
    }

    /**
     * Removes the first occurrence of the given value from the vector. This
     * method returns <CODE>true</CODE> if the value is found (and removed);
     * <CODE>false</CODE> otherwise.
     * 
     * @param value The value to be removed.
     * @return <code>true</code> if the value was found and removed;
     *         <code>false</code> otherwise.
     */
    public final synchronized boolean remove(long value) {
        int index = indexOf(value, 0);
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

}

package com.fenvovel.framework.data;

/**
 * Functional interface for comparing two objects for ordering or equivalence.
 */
public interface ObjectComparator {

    /**
     * Compares the two given objects.
     */
    boolean compare(final Object a, final Object b);
}

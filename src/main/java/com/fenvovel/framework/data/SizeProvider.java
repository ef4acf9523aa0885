package com.fenvovel.framework.data;

/**
 * Simple interface for providing size information.
 */
public interface SizeProvider {

    /**
     * @return the size
     */
    int size();
}

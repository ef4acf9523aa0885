/*
 * Contract for anything that reports an int length.
 */
package com.fenvovel.sdk.framework.map;

public interface Sized {
    int getLength();
}

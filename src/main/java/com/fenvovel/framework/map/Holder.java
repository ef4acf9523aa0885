package com.fenvovel.framework.map;

/**
 * Holds a reference to a sizable object.
 *
 */
public interface Holder {
    /**
     * TileLoader keeps a Holder as its tile provider; the value can be any Sizable.
     */
    Sizable getValue();
    
    void setValue (Sizable arg0);
}

package com.fenvovel.framework.stat;

/**
 * This class encapsules a Stat value( type and value ).
 */
public final class StatValue {
    /**
     * Type code and value pair; both fields are public and mutable.
     */
    public int type;
    public Object value;
}

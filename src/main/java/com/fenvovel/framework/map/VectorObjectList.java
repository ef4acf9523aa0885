/*
 * An ObjectList backed by a java.util.Vector: each method forwards to the matching Vector call, so
 * each call is synchronized and an out-of-range position throws ArrayIndexOutOfBoundsException.
 */
package com.fenvovel.framework.map;

import java.util.Vector;

public final class VectorObjectList implements ObjectList {

    /**
     * Holds items in insertion order; insertAt shifts the item at that position and all later ones
     * up by one.
     */
    private Vector v = new Vector();

    @Override
    public final void add(Object item) {
        this.v.addElement(item);
    }

    @Override
    public final void clear() {
        this.v.removeAllElements();
    }

    @Override
    public final Object getItem(int index) {
        return this.v.elementAt(index);
    }

    @Override
    public final void insertAt(Object item, int index) {
        this.v.insertElementAt(item, index);
    }

    @Override
    public final int size() {
        return this.v.size();
    }

    @Override
    public final void removeAt(int index) {
        this.v.removeElementAt(index);
    }
}

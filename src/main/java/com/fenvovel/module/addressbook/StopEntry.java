/*
 * Holds one stop with its label, computed distance and nearby flag, and also serves as the
 * comparator that orders entries by distance.
 */
package com.fenvovel.module.addressbook;

import com.fenvovel.framework.data.ObjectComparator;

public final class StopEntry implements ObjectComparator {
    public int distance;
    public Object stop;
    public String label;
    public boolean nearby;

    @Override
    public final boolean compare(Object a, Object b) {
        return ((StopEntry) a).distance > ((StopEntry) b).distance;
    }
}

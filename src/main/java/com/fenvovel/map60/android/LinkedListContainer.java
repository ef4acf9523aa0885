/*
 * Adapts a LinkedList to the ObjectList interface by passing each call straight to the list, so
 * index rules and out-of-range exceptions come from LinkedList.
 */
package com.fenvovel.map60.android;

import com.fenvovel.framework.map.ObjectList;

import java.util.LinkedList;

public final class LinkedListContainer implements ObjectList
{
    /**
     * Internal container.
     */
    private LinkedList items = new LinkedList();

    @Override
    public final Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public final void clear()
    {
        items.clear();
    }

    @Override
    public final void add(Object o)
    {
        items.add(o);
    }

    @Override
    public final void insertAt(Object o, int i)
    {
        // LinkedList.add takes the index first, so the arguments are swapped here. An index equal
        // to size() appends.
        items.add(i, o);
    }

    @Override
    public final int size()
    {
        return items.size();
    }

    @Override
    public final void removeAt(int i)
    {
        items.remove(i);
    }
}

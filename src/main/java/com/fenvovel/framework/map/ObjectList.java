/*
 * Ordered, index-based list of objects with append, insert at a position, remove at a position,
 * lookup, clear and size.
 */
package com.fenvovel.framework.map;

public abstract interface ObjectList {
	public abstract void add(Object obj);
	public abstract void clear();
	public abstract Object getItem(int pos);
	public abstract void insertAt(Object obj, int pos);
	public abstract void removeAt(int pos);
	public abstract int size();
}

/*
 * Adapts a java.util.Hashtable to the ObjectStore interface, for use as an unbounded keyed cache.
 * Lookups, puts, removes and clear go straight to the table. Calls that manage capacity are
 * no-ops, and peek returns null.
 */
package com.fenvovel.res;

import com.fenvovel.framework.data.ObjectStore;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HashtableCache
         implements ObjectStore {
  private Hashtable table;

  public HashtableCache() {
    table = new Hashtable();
  }

  @Override
  public final Object peek() {
    // There is no ordering in the table, so this store never has a head element to return.
    return null;
  }

  @Override
  public final Object get(Object _key) {
    return table.get(_key);
  }

  @Override
  public final Object put(Object _key, Object _value) {
    return table.put(_key, _value);
  }

  @Override
  public final void copyValuesTo(Vector _dest) {
    // Values are appended in the Hashtable's enumeration order, and whatever is already in _dest
    // is kept.
    Enumeration elements = table.elements();
    while(elements.hasMoreElements()) {
      _dest.addElement(elements.nextElement());
    }
  }

  @Override
  public final Enumeration keys() {
    // The Enumeration is backed by the live table, so puts or removes made during iteration can
    // affect what it yields.
    return table.keys();
  }

  @Override
  public final Vector elements() {
    // Returns a new Vector holding the values, filled through copyValuesTo.
    Vector v = new Vector(table.size());
    copyValuesTo(v);
    return v;
  }

  @Override
  public final boolean containsKey(Object _key) {
    return table.containsKey(_key);
  }

  @Override
  public final int size() {
    return table.size();
  }

  @Override
  public final int capacity() {
    // table doesn't need growing
    return Integer.MAX_VALUE;
  }

  @Override
  public final void add(Object _value) {
    // not supported, does nothing
  }

  @Override
  public final void resize(int _size) {
    // Hashtable does not require resizing
  }

  @Override
  public final Object remove(Object _key) {
    return table.remove(_key);
  }

  @Override
  public final void clear() {
    table.clear();
  }

}

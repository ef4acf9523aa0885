/*
 * Synchronized key-value store over a Hashtable, with typed getters and removers that fall back to
 * a default when the key is missing or holds a value of another type. get, put, remove and
 * removeKey ignore a null key, and put with a null value deletes the key, so no null is ever
 * stored. The typed put methods box primitives and pass them through put, while each typed remove
 * method goes through remove and then applies the same type check as the matching getter.
 */
package com.fenvovel.flow;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AttributeMap {
    /**
     * Backing table; Hashtable rejects null keys and values, which is why put and removeKey guard
     * against both.
     */
    private Hashtable values;

    public AttributeMap() {
        values = new Hashtable();
    }

    /**
     * Returns defaultValue when the key is null, absent, or maps to something other than an
     * Integer; e.g. a stored String "5" yields defaultValue, not 5.
     */
    public final synchronized int getInt(Object key, int defaultValue) {
        int value = defaultValue;
        Object object = get(key);
        if (object != null && object instanceof Integer) {
            value = ((Integer) object).intValue();
        }
        return value;
    }

    public synchronized Object get(Object key) {
        Object value = null;
        if (key != null) {
            value = values.get(key);
        }
        return value;
    }

    /**
     * Copies every entry of other into this map, overwriting values under equal keys; a null other
     * does nothing.
     */
    public final synchronized void putAll(AttributeMap other) {
        if (other != null) {
            Enumeration keys = other.values.keys();
            Object key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                values.put(key, other.values.get(key));
            }
        }
    }

    /**
     * A null key is ignored; a null value removes the key instead of storing it.
     */
    public final synchronized void put(Object key, Object value) {
        if (key != null) {
            if (value == null) {
                removeKey(key);
            } else {
                values.put(key, value);
            }
        }
    }

    public final synchronized boolean getBoolean(Object key, boolean defaultValue) {
        boolean value = defaultValue;
        Object object = get(key);
        if (object != null && object instanceof Boolean) {
            value = ((Boolean) object).booleanValue();
        }
        return value;
    }

    /**
     * Returns the value that was removed, or null when the key is null or was absent.
     */
    public final synchronized Object remove(Object key) {
        Object value = null;
        if (key != null) {
            value = values.get(key);
            values.remove(key);
        }
        return value;
    }

    public final synchronized void putInt(Object key, int value) {
        put(key, new Integer(value));
    }

    public final synchronized void putBoolean(Object key, boolean value) {
        put(key, new Boolean(value));
    }

    /**
     * True only when Boolean.TRUE is stored under the key; any other value, or none, counts as
     * unset.
     */
    public final synchronized boolean isSet(Object key) {
        return getBoolean(key, false);
    }

    /**
     * The entry is removed whatever its type, but its value is returned only if it was a Boolean;
     * otherwise the result is false.
     */
    public final synchronized boolean removeBoolean(Object key) {
        boolean value;
        Object object = remove(key);
        if (object != null && object instanceof Boolean) {
            value = ((Boolean) object).booleanValue();
        } else {
            value = false;
        }
        return value;
    }

    public final synchronized String getString(Object key) {
        String value = null;
        Object object = get(key);
        if (object != null && object instanceof String) {
            value = (String) object;
        }
        return value;
    }

    public final synchronized String removeString(Object key) {
        String value = null;
        Object object = remove(key);
        if (object != null && object instanceof String) {
            value = (String) object;
        }
        return value;
    }

    /**
     * Same as getInt(key, -1), so a stored -1 cannot be told apart from a missing key.
     */
    public final synchronized int getIntOrMinusOne(Object key) {
        int value = -1;
        Object object = get(key);
        if (object != null && object instanceof Integer) {
            value = ((Integer) object).intValue();
        }
        return value;
    }

    /**
     * Removes the key even when its value is not an Integer, and returns -1 in that case.
     */
    public final synchronized int removeInt(Object key) {
        int value = -1;
        Object object = remove(key);
        if (object != null && object instanceof Integer) {
            value = ((Integer) object).intValue();
        }
        return value;
    }

    /**
     * Never returns null: a missing or non-Vector value yields a new empty Vector that is not
     * stored, so adding to it leaves the map unchanged, while a found Vector is the stored
     * instance itself.
     */
    public final synchronized Vector getVector(Object key) {
        Object object = get(key);
        Vector value = null;
        if (object != null && object instanceof Vector) {
            value = (Vector) object;
        } else {
            value = new Vector();
        }
        return value;
    }

    /**
     * Like getVector, except that the entry is removed first, whatever its type.
     */
    public final synchronized Vector removeVector(Object key) {
        Object object = remove(key);
        Vector value = null;
        if (object != null && object instanceof Vector) {
            value = (Vector) object;
        } else {
            value = new Vector();
        }
        return value;
    }

    public final synchronized void removeKey(Object key) {
        if (key != null) {
            values.remove(key);
        }
    }

    public final synchronized void clear() {
        values.clear();
    }

    /**
     * Lists entries as "(key,value)" pairs in Hashtable enumeration order with no separators; e.g.
     * key "a" with value 1 gives "(a,1)". An entry whose value is this map itself is skipped so
     * that this method does not call itself.
     */
    @Override
    public String toString() {
        Enumeration keys = values.keys();
        Object key;
        Object value;
        StringBuffer buff = new StringBuffer();
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            value = values.get(key);
            if (value != this) {
                buff.append('(');
                buff.append(key);
                buff.append(',');
                buff.append(value);
                buff.append(')');
            }
        }
        return buff.toString();
    }
}

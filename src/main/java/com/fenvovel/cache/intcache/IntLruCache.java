package com.fenvovel.cache.intcache;

import java.util.Vector;

/**
 * LRU cache keyed by long values.
 */
public final class IntLruCache {

    public int capacity;

    /**
     * Hash table buckets.
     */
    private CacheNode[] buckets;

    private int count;

    CacheNode header;

    public IntLruCache(int capacity) {
        this.capacity = capacity;
        this.buckets = new CacheNode[capacity];
        this.header = new CacheNode(-1/* hash */, 0/* key */,
                null/* value */, null/* chainNext */);
        clear();
    }

    /**
     * Add the keys of all elements to the given list.
     * 
     * @param list a list to add to.
     */
    private synchronized void collectKeys(LongArrayList list) {
        for (CacheNode e = header.next; e != header; e = e.next) {
            list.add(e.key);
        }
    }

    /**
     * Add the values of all elements to the given vector.
     * 
     * @param vec a vector to add to.
     */
    private synchronized void collectValues(Vector vec) {
        for (CacheNode e = header.next; e != header; e = e.next) {
            vec.addElement(e.value);
        }
    }

    /**
     * Remove the entry for a key and return its value.
     * 
     * @param key the key whose mapping is to be removed.
     * @return the value removed, or null if not found.
     */
    private synchronized Object removeKey(long key) {
        CacheNode[] table = buckets;
        int hash = (int) (key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (CacheNode e = table[index], prev = null; e != null; prev = e, e = e.chainNext) {
            if (e.hash == hash && e.key == key) {
                if (prev != null) {
                    prev.chainNext = e.chainNext;
                } else {
                    table[index] = e.chainNext;
                }

                count--;
                Object oldValue = e.value;
                e.value = null;
                e.unlink();
                return oldValue;
            }
        }
        return null;
    }

    /**
     * Return a list of keys in this hashtable.
     * 
     * @return a list of keys in this hashtable.
     */
    public final synchronized LongArrayList keys() {
        LongArrayList keys = new LongArrayList(count);
        collectKeys(keys);
        return keys;
    }

    /**
     * Put a key-value pair in this cache. When the capacity is exceeded the
     * least recently used entry is removed.
     * 
     * @param key the hashtable key.
     * @param value the hashtable value.
     * @return the previous value for the key, the value of the evicted entry,
     *         or null.
     */
    public final synchronized Object put(long key, Object value) {
        CacheNode[] table = buckets;
        int hash = (int) (key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (CacheNode e = table[index]; e != null; e = e.chainNext) {
            if (e.hash == hash && e.key == key) {
                Object oldValue = e.value;
                e.value = value;
                e.moveToHead(this);
                return oldValue;
            }
        }

        CacheNode entry = new CacheNode(hash, key, value, table[index]);
        table[index] = entry;
        entry.insertBefore(header);
        count++;
        if (count > capacity)
            return removeKey(header.next.key);
        return null;
    }

    /**
     * Tell whether this cache holds an element for the key.
     * 
     * @param key the hashtable key.
     * @return true if the key is present.
     */
    public final synchronized boolean containsKey(long key) {
        CacheNode[] table = buckets;
        int hash = (int) (key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (CacheNode e = table[index]; e != null; e = e.chainNext) {
            if (e.hash == hash && e.key == key) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return a value of an element in this cache. Return null if there's no
     * mapping for the key.
     * 
     * @param key the hashtable key.
     * @return the hashtable value.
     */
    public final synchronized Object get(long key) {
        CacheNode[] table = buckets;
        int hash = (int) (key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (CacheNode e = table[index]; e != null; e = e.chainNext) {
            if (e.hash == hash && e.key == key) {
                e.moveToHead(this);
                return e.value;
            }
        }
        return null;
    }

    /**
     * Return a vector of values of all elements in this cache.
     * 
     * @return a vector of values of all elements in this cache.
     */
    public final synchronized Vector values() {
        Vector list = new Vector(count);
        collectValues(list);
        return list;
    }

    /**
     * Remove all elements.
     */
    public final synchronized void clear() {
        CacheNode tab[] = buckets;
        for (int index = tab.length; --index >= 0;)
            tab[index] = null;
        count = 0;
        header.prev = header.next = header;
    }

}

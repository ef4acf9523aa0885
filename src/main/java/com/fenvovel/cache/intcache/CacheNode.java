package com.fenvovel.cache.intcache;

/**
 * Node to store keys/values for IntLruCache.
 */
final class CacheNode {

    /**
     * Next link.
     */
    CacheNode next;

    /**
     * Prev link.
     */
    CacheNode prev;

    /**
     * The hash code for this Entry.
     */
    int hash;

    /**
     * The key stored in this Entry.
     */
    long key;

    /**
     * The value stored in this Entry.
     */
    Object value;

    /**
     * The next Entry in the same chain.
     */
    CacheNode chainNext;

    /**
     * Construct a new entry.
     */
    protected CacheNode(int hash, long key, Object value, CacheNode chainNext) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.chainNext = chainNext;
    }

    /**
     * Remove this from the linked list that it is in.
     */
    void unlink() {
        prev.next = next;
        next.prev = prev;
    }

    /**
     * Move this entry to the most recently used end of the list.
     */
    final void moveToHead(IntLruCache cache) {
        unlink();
        insertBefore(cache.header);
    }

    /**
     * Insert this entry just before the given one.
     */
    void insertBefore(CacheNode existingEntry) {
        next = existingEntry;
        prev = existingEntry.prev;
        prev.next = this;
        next.prev = this;
    }

    /**
     * Returns a copy of this entry, copying the rest of its chain as well.
     * 
     * @return a clone of this instance.
     */
    @Override
    protected final Object clone() {
        return new CacheNode(hash, key, value, (chainNext == null ? null : (CacheNode) (chainNext.clone())));
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CacheNode)) {
            return false;
        }
        CacheNode e = (CacheNode) obj;
        return (key == e.key) && (value == null ? e.value == null : value.equals(e.value));
    }

    @Override
    public final int hashCode() {
        return hash ^ (value == null ? 0 : value.hashCode());
    }

    /**
     * Returns a string representation of this <code>Entry</code>.
     * 
     * @return a string representation of this <code>Entry</code>.
     */
    @Override
    public final String toString() {
        return new StringBuffer().append(key).append("=").append(value.toString()).toString();
    }

}

package com.fenvovel.browsercore.framework;

import com.fenvovel.framework.data.DataBuffer;

/**
 * Browser data cache.
 */
public interface DataCache {

    /**
     * Release cache data.
     */
    public abstract void release();

    /**
     * Get the cached value stored under the given key.
     * 
     * @param sCacheId the key of searched data in cache.
     * @return the cached value, or null
     */
    public abstract Object getValue(String sCacheId);

    /**
     * Get cached data with the host key
     * 
     * @param cacheId the key of searched data in cache.
     * @return the cached data, or null
     */
    public abstract DataBuffer getData(String cacheId);

    /**
     * Get raw cached data with the host key
     * 
     * @param cacheId the key of searched data in cache.
     * @return Object
     */
    public abstract Object getRaw(String cacheId);

    /**
     * Get default cached data.
     * 
     * @return the data
     */
    public abstract DataBuffer getDefaultData();

    /**
     * Save every cache group.
     */
    public abstract void clearAll();

    /**
     * Put a raw value.
     * 
     * @param key cache key
     * @param data the value
     * @return the previous value
     */
    public abstract Object putRaw(String key, Object data);

    /**
     * put the default cache data.
     * 
     * @param entry the data
     * @return true if data add to cache successful
     */
    public abstract boolean putData(DataBuffer entry);

    /**
     * put the data into caches.
     * 
     * @param key user key
     * @param priority the cache priority flag
     * @param entry the data
     * @return true if data add to cache successful
     */
    public abstract boolean putWithPriority(String key, int priority, DataBuffer entry);

    /**
     * put data into caches.
     * 
     * @param key user ID
     * @param data the data
     * @return true if data add to cache successful
     */
    public abstract boolean putItem(String key, DataBuffer data);

    /**
     * put data into caches.
     * 
     * @param key user ID
     * @param entry the data
     * @return true if data add to cache successful
     */
    public abstract boolean putEntry(String key, DataBuffer entry);

    /**
     * put data into transient cache.
     * 
     * @param key cache key
     * @param data the data
     */
    public abstract void putTransient(String key, DataBuffer data);

    /**
     * Get the data with input key.
     * 
     * @param key cache key
     * @return the cached data, or null
     */
    public abstract DataBuffer getStored(String key);

    /**
     * Get the transient cache data.
     * 
     * @param key user key
     * @return the cached data, or null
     */
    public abstract DataBuffer getTransient(String key);

    /**
     * Clear all cache groups.
     */
    public abstract void reset();

    /**
     * Clear the transient cache.
     */
    public abstract void clearTransient();

    /**
     * Remove the entry with the given key from the group A caches.
     * 
     * @param key cache key
     */
    public abstract void removeKey(String key);

    /**
     * Remove stored data with the given key.
     * 
     * @param key cache key
     */
    public abstract void removeEntry(String key);

    /**
     * Remove raw cache data.
     * 
     * @param key cache key
     * @return the removed value
     */
    public abstract Object removeRaw(String key);

    /**
     * Remove transient data with the given key.
     * 
     * @param key cache key
     */
    public abstract void removeTransient(String key);

    /**
     * Clear the stored data.
     */
    public abstract void clear();

    /**
     * remove from group
     * 
     * @param key cache key
     */
    public abstract void removeByGroup(String key);

}

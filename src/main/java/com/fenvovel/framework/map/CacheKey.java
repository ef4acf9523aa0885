package com.fenvovel.framework.map;

/**
 * A key of the map's object caches; its size counts against the cache's capacity.
 */
public interface CacheKey extends Sizable {
}

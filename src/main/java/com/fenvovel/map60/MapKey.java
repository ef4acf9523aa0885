/*
 * Cache key equal by its long value; hashCode keeps only the low 32 bits, so keys that differ
 * above them collide but stay unequal.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.CacheKey;

final class MapKey implements CacheKey {

	 long key;
    @Override
    public final boolean equals(Object o) {
        return o instanceof MapKey && ((MapKey)o).key == key;
    }

    @Override
    public final int hashCode() {
        return (int)(key); 
    }

    @Override
    public final int getPixelSize() { return 8 + 3; }
}

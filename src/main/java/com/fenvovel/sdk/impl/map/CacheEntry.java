package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.framework.map.MapTile;

/**
 * A cache entry holding a key, the cached data and an expiry time.
 *
 */
public abstract class CacheEntry implements MapTile {
  
  /**
   * Long.MAX_VALUE means an entry whose expiry is never set does not expire by time.
   */
  protected long expiry = Long.MAX_VALUE;

  /**
   * The actual cached data as a byte array
   */
  protected byte[] data = null;

  protected long key;
  
  @Override
  public final long getId() {
    return key;
  }
  
  public final void setKey(long key) {
    this.key = key;
  }
  
  public final void setData(byte[] data) {
    this.data = data;
  }
  
  public final void setExpiry(long expiry) {
    this.expiry = expiry;
  }
  
  /**
   * Returns the data for this entry.
   */
  @Override
  public final byte[] getData() {
    return data;
  }

  /**
   * Returns the level encoded in the key of this entry.
   */
  @Override
  public final int getFlags() {
    // Derived from the key on every call, so it reflects the last setKey and changes whenever the
    // key does.
    return TileMath.extractLevel(key);
  }

  /**
   * Returns the time when the entry is expired in system time in millis.
   * @return time in millis.
   */
  @Override
  public final long getTimestamp() {
    return expiry;
  }

}

package com.fenvovel.data.android;

import android.content.Context;

import com.fenvovel.data.RingCache;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DatabaseProvider;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.trace.TraceLogger;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A ByteMap held in memory by a RingCache and saved to a private file named from the database name
 * and key. Nothing is written until flush() runs on a changed cache.
 */
final class PersistentCache implements ByteMap {
  private TraceLogger traceLog;

  private Context context;

  private CapabilityQuery handsetState;

  private String key;

  private RingCache store;

  private String cacheName = "FENVOVEL_CORE_RI";

  private boolean enabled;

  private boolean dirty;

  public PersistentCache(CapabilityQuery handsetState, DatabaseProvider provider, String key, boolean enabled,
      int maxSize, boolean replace, TraceLogger traceLogger) {
    // Every failure is swallowed, so a partly built cache can be returned.
    try {
      DatabaseProvider dbProvider = provider;
      this.context = dbProvider.getContext();
      this.cacheName = dbProvider.getDatabaseName();
      this.handsetState = handsetState;
      this.key = key;
      this.traceLog = traceLogger;
      this.store = new RingCache(maxSize, replace);
      this.enabled = enabled;
      // When enabled, the saved map is loaded. Otherwise only memory is emptied, because clear()
      // touches the file only when enabled.
      if (enabled)
        compact();
      else
        clear();
    } catch (Throwable ex) {
    }
  }

  /**
   * This empties the cache and deletes the file from persistent storage.
   */
  @Override
  public final void clear() {
    store.clear();
    // An empty cache has nothing to save, so a later flush() skips the file.
    dirty = false;
    if (enabled) {
      // A value of 997 for capability 7 keeps the cache in memory only
      if (handsetState == null || handsetState.queryCapability(7) != 997) {
        CacheFile file = new CacheFile(context, cacheName, key);
        synchronized (file.lock) {
          context.deleteFile(file.fileName);
        }
      }
    }
  }

  /**
   * Does nothing; storage is not pre-allocated.
   */
  @Override
  public final void ensureCapacity(int size) {
  }

  /**
   * This tests the presence of an object in the cache.
   */
  @Override
  public final boolean containsKey(Integer key) {
    return store.containsKey(key);
  }

  /**
   * This method adds an object to the cache, or replaces an existing one.
   */
  @Override
  public final byte[] put(Integer key, byte[] bytes) {
    byte[] result = null;
    try {
      // Set before the put, so a put that throws still makes the next flush() write.
      dirty = true;
      store.put(key, bytes);
      // Returns the stored array, not the previous value. Null means the put threw.
      result = bytes;
    } catch (Throwable err) {
    }
    return result;

  }

  /**
   * Returns an enumeration of the keys in the cache.  This is to be used in
   * case the caller absolutely needs to iterate over the keys.
   */
  @Override
  public final Enumeration keys() {
    // Reads the backing map directly, so it shows whatever compact() last loaded.
    return store.map.keys();
  }

  /**
   * Looks up an object in the cache, and returns it.
   */
  @Override
  public final byte[] get(Integer key) {
    return (byte[]) store.get(key);
  }

  /**
   * This method removes an object from the cache. If the object is present in the table,
   * it is removed. Otherwise, the method is ignored.
   */
  @Override
  public final Integer remove(Integer key) {
    // Marked dirty even when the key was absent, and the key is returned either way.
    dirty = true;
    store.remove(key);
    return key;
  }

  /**
   * Reloads the cache from its persistent file.
   */
  @Override
  public final void compact() {
    if (handsetState == null || handsetState.queryCapability(7) != 997) {
      if (enabled) {
        CacheFile file = new CacheFile(context, cacheName, key);
        // A missing, unreadable or non-Hashtable file gives an empty map. Any entries not yet
        // flushed are discarded in both cases.
        Object readObj = file.readObject();
        if (readObj instanceof Hashtable) {
          store.map = (Hashtable) readObj;
        } else {
          store.map = new Hashtable();
        }
        dirty = false;
      }
    }
  }

  /**
   * This method returns the number of key-value pairs in the cache.
   */
  @Override
  public final int size() {
    return store.map.size();
  }

  /**
   * Writes the cache to its file when it has changed since it was last loaded or written.
   */
  @Override
  public final void flush() {
    if (handsetState == null || handsetState.queryCapability(7) != 997) {
      if (enabled && dirty) {
        CacheFile file = new CacheFile(context, cacheName, key);
        Hashtable map = store.map;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
          synchronized (file.lock) {
            // Mode 0 is Context.MODE_PRIVATE, which replaces the file rather than appending.
            fos = file.context.openFileOutput(file.fileName, 0);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(map);
          }
        } catch (Exception ex) {
        } finally {
          if (fos != null) {
            try {
              fos.close();
            } catch (Exception e) {
            }
          }
          if (oos != null) {
            try {
              oos.close();
            } catch (Exception e) {
            }
          }
        }
        // Cleared even when the write failed, so it is not retried until the cache changes again.
        dirty = false;
      }
    }
  }

  /**
   * Does nothing; the cache is written by flush().
   */
  @Override
  public final void sync() {
  }
}

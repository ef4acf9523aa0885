/*
 * Supplies plain preference entries and sets through one lazily created shared instance. createSet
 * builds a base PreferenceSet with the two trailing constructor arguments left null. release only
 * clears the static reference, so the next getInstance call builds a fresh factory.
 */
package com.fenvovel.preference;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.preference.PreferenceSource;

public final class DefaultPreferenceFactory
         implements PreferenceSource {
  private static volatile DefaultPreferenceFactory instance = null;
  private static Object lock = new Object();
  
  /**
   * Double-checked locking: the volatile field is read once without the lock, and is read again
   * under lock before constructing, so concurrent first callers share one instance.
   */
  public static DefaultPreferenceFactory getInstance() {
    DefaultPreferenceFactory result = instance;
    if(result == null) {
      synchronized(lock) {
        result = instance;
        if(result == null) {
          result = new DefaultPreferenceFactory();
          instance = result;
        }
      }
    }
    return result;
  }

  private DefaultPreferenceFactory() {
  }
  
  @Override
  public final PreferenceEntry createEntry() {
    return new PreferenceEntry();
  }

  @Override
  public final PreferenceSet createSet(DataFactory dataFactory, ConfigStore configStore) {
    return new PreferenceSet(dataFactory, configStore, null, null);
  }
  
  @Override
  public final void release() {
    // Objects already handed out keep working; only later getInstance calls see a new instance.
    instance = null;
  }
}

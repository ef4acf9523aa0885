/*
 * Creates preference sets that can be proxied, through the same lazy singleton pattern as the
 * default factory. createEntry returns plain entries. createSet returns a ProxyPreference, whose
 * useProxy flag starts false. release drops the static reference so that a later getInstance
 * builds a new factory.
 */
package com.fenvovel.preference;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.framework.preference.PreferenceSource;

public final class ProxyPreferenceFactory
         implements PreferenceSource {
  private static volatile ProxyPreferenceFactory instance = null;
  private static Object lock = new Object();
  
  public static ProxyPreferenceFactory getInstance() {
    ProxyPreferenceFactory result = instance;
    if(result == null) {
      synchronized(lock) {
        result = instance;
        if(result == null) {
          result = new ProxyPreferenceFactory();
          instance = result;
        }
      }
    }
    return result;
  }

  private ProxyPreferenceFactory() {
  }
  
  @Override
  public final PreferenceEntry createEntry() {
    return new PreferenceEntry();
  }

  @Override
  public final PreferenceSet createSet(DataFactory dataFactory, ConfigStore configStore) {
    // The returned set reads local values until a caller sets useProxy to true.
    return new ProxyPreference(dataFactory, configStore);
  }
  
  @Override
  public final void release() {
    instance = null;
  }
}

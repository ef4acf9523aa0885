/*
 * A preference set whose values can be redirected to the server proxy's traffic object; the public
 * useProxy flag chooses the source and also reports the set as locked.
 */
package com.fenvovel.preference;

import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.preference.PreferenceSet;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class ProxyPreference
         extends PreferenceSet {
  public boolean useProxy = false;

  public ProxyPreference (DataFactory dataFactory, ConfigStore configStore) {
    super(dataFactory, configStore, null, null);
  }

  @Override
  public final boolean isLocked() {
    return useProxy;
  }

  @Override
  public final int getValue(short index) {
    // When the flag is set, the stored value for index is bypassed entirely and the registry's
    // traffic answer is returned instead.
    if(useProxy) {
      return ServerProxyRegistry.getInstance().getTraffic().getPreferenceValue(index);
    }
    return super.getValue(index);
  }
}

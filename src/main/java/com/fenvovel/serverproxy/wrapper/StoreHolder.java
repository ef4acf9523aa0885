/*
 * Pairs ByteMap 43 from DataStoreRegistry with the application's DataFactory. Both are fetched
 * once, when the holder is constructed.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;

public final class StoreHolder {
  public ByteMap  store;
  public DataFactory context;
  
  public StoreHolder() {
    this.store   = DataStoreRegistry.getStore(43); 
    this.context = BaseApplication.getInstance().getDataFactory(); 
  }
}

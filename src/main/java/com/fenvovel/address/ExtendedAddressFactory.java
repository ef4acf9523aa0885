package com.fenvovel.address;

import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.stops.StopsManager;

/**
 * Shares the parent's static fields. If AddressFactory.getInstance ran first, this returns that
 * plain factory, and an AddressBook already cached is returned instead of a deduplicator.
 */
public final class ExtendedAddressFactory
  extends AddressFactory
{
  public static AddressFactory getInstance()
  {
    if (instance == null) {
      synchronized (lock)
      {
        if (instance == null) {
          instance = new ExtendedAddressFactory();
        }
      }
    }
    return instance;
  }
  
  @Override
  public final AddressStore createAddressStore(ByteMap store, DataFactory dataFactory, PoiSource poiProvider, StopsManager stopProvider)
  {
    AddressStore addressStore = cachedResult;
    if (addressStore == null) {
      synchronized (lock)
      {
        addressStore = cachedResult;
        if (addressStore == null)
        {
          addressStore = new AddressDeduplicator(store, dataFactory, poiProvider, stopProvider);
          addressStore.clear();
          cachedResult = addressStore;
        }
      }
    }
    return addressStore;
  }
}

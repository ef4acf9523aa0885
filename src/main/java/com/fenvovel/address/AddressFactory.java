package com.fenvovel.address;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.stops.StopsManager;

/**
 * instance and cachedResult are static and shared with subclasses. Whichever of getInstance, a
 * subclass getInstance or setInstance runs first decides the type every caller gets.
 */
public class AddressFactory
  implements com.fenvovel.framework.address.AddressFactory
{
  protected static volatile AddressFactory instance;
  protected static Object lock = new Object();
  protected static volatile AddressStore cachedResult = null;
  
  protected AddressFactory() {}
  
  public static AddressFactory getInstance()
  {
    if (instance == null) {
      synchronized (lock)
      {
        if (instance == null) {
          instance = new AddressFactory();
        }
      }
    }
    return instance;
  }
  
  /**
   * Builds a key that carries only the label; its key is always 0.
   */
  public static AddressKey createAddress(String label)
  {
    AddressKey item = new AddressKey();
    item.setKind((byte)1);
    item.setFlag((byte)0);
    item.setLabel(label);
    item.setKey(0L);
    return item;
  }
  
  public static void setInstance(AddressFactory factory)
  {
    instance = factory;
  }
  
  @Override
  public final Address createAddress(DataBuffer data, PoiSource poiProvider, StopsManager stopProvider)
  {
    return new Address(data, poiProvider, stopProvider);
  }
  
  @Override
  public AddressStore createAddressStore(ByteMap store, DataFactory dataFactory, PoiSource poiProvider, StopsManager stopProvider)
  {
    // One store is shared by all factories, so the arguments of later calls are ignored until
    // reset clears the cache.
    AddressStore addressStore = cachedResult;
    if (addressStore == null) {
      synchronized (lock)
      {
        addressStore = cachedResult;
        if (addressStore == null)
        {
          addressStore = new AddressBook(store, dataFactory, poiProvider, stopProvider);
          // clear is called only when the store is created, never on a cached one.
          addressStore.clear();
          cachedResult = addressStore;
        }
      }
    }
    return addressStore;
  }
  
  @Override
  public final AddressKey createAddressItem(DataBuffer data)
  {
    return new AddressKey(data);
  }
  
  @Override
  public final Address getAddress()
  {
    return new Address();
  }
  
  @Override
  public final AddressKey getAddressItem()
  {
    return new AddressKey();
  }
  
  @Override
  public final void reset()
  {
    // The next createAddressStore builds a fresh store from the arguments passed then.
    cachedResult = null;
  }
}

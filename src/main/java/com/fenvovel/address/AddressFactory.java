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
  public static AddressKey createAddress(String paramString)
  {
    AddressKey localAddressKey = new AddressKey();
    localAddressKey.setKind((byte)1);
    localAddressKey.setFlag((byte)0);
    localAddressKey.setLabel(paramString);
    localAddressKey.setKey(0L);
    return localAddressKey;
  }
  
  public static void setInstance(AddressFactory paramAddressFactory)
  {
    instance = paramAddressFactory;
  }
  
  @Override
  public final Address createAddress(DataBuffer paramDataBuffer, PoiSource paramPoiSource, StopsManager paramStopsManager)
  {
    return new Address(paramDataBuffer, paramPoiSource, paramStopsManager);
  }
  
  @Override
  public AddressStore createAddressStore(ByteMap paramByteMap, DataFactory paramDataFactory, PoiSource paramPoiSource, StopsManager paramStopsManager)
  {
    // One store is shared by all factories, so the arguments of later calls are ignored until
    // reset clears the cache.
    AddressStore localAddressStore = cachedResult;
    if (localAddressStore == null) {
      synchronized (lock)
      {
        localAddressStore = cachedResult;
        if (localAddressStore == null)
        {
          localAddressStore = new AddressBook(paramByteMap, paramDataFactory, paramPoiSource, paramStopsManager);
          // clear is called only when the store is created, never on a cached one.
          localAddressStore.clear();
          cachedResult = localAddressStore;
        }
      }
    }
    return localAddressStore;
  }
  
  @Override
  public final AddressKey createAddressItem(DataBuffer paramDataBuffer)
  {
    return new AddressKey(paramDataBuffer);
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

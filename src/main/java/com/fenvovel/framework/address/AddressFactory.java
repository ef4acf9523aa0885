/*
 * Declares how addresses, address keys and address stores are made, and a reset; the no-argument
 * create and createAddress both hand on to getAddress.
 */
package com.fenvovel.framework.address;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.stops.StopsManager;

public interface AddressFactory
{
   public Address getAddress();

   public Address createAddress( DataBuffer buff, PoiSource poiMgr, StopsManager stopsMgr );

   public AddressKey getAddressItem();

   public AddressKey createAddressItem( DataBuffer buff );

   public AddressStore createAddressStore( ByteMap store, DataFactory dataFactory, PoiSource poiMgr, StopsManager stopsMgr );
   
   public void reset();

   // The names the callers use for getAddress: a new empty address.
   public default Address create() {
      return getAddress();
   }

   public default Address createAddress() {
      return getAddress();
   }
}

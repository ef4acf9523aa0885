package com.fenvovel.address;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;

import java.util.Vector;

/**
 * An address store whose removeDuplicates acts on at most one earlier entry per call.
 */
public final class AddressDeduplicator
  extends AddressBook
{
  protected AddressDeduplicator(ByteMap paramByteMap, DataFactory paramDataFactory, PoiSource paramPoiSource, StopsManager paramStopsManager)
  {
    super(paramByteMap, paramDataFactory, paramPoiSource, paramStopsManager);
  }
  
  @Override
  protected final void removeDuplicates(Vector paramVector, Address paramAddress)
  {
    // Compares by the address's own stop, falling back to its POI's stop.
    Stop localStop1 = paramAddress.getStop();
    if ((localStop1 == null) && (paramAddress.getPoi().getStop() != null)) {
      localStop1 = paramAddress.getPoi().getStop();
    }
    int i = 0;
    while (i < paramVector.size())
    {
      Address localAddress = (Address)paramVector.elementAt(i);
      // Entries with status 2 are skipped and never matched.
      if (localAddress.getStatus() == 2)
      {
        i++;
      }
      else
      {
        // Any unskipped entry of the same type, when that type is 0 or 1, ends the scan before
        // names are compared, even if the names differ.
        if ((localAddress.getType() == paramAddress.getType()) && ((localAddress.getType() == 0) || (localAddress.getType() == 1))) {
          return;
        }
        // Names are compared ignoring case.
        if ((localAddress.getName() != null) && (localAddress.getName().equalsIgnoreCase(paramAddress.getName())))
        {
          Stop stop = localAddress.getStop();
          if ((stop == null) && (localAddress.getPoi().getStop() != null)) {
            stop = localAddress.getPoi().getStop();
          }
          if ((stop != null) && (stop.isSameAs(localStop1)))
          {
            if (localAddress.getType() != paramAddress.getType())
            {
              // Copies the entry's own stop, which may be null even when the POI's stop was used
              // for the match.
              paramAddress.setStop(localAddress.getStop());
              paramAddress.setPoiAddress(localAddress.getPoi());
              paramAddress.setType(localAddress.getType());
            }
            if (localAddress.getType() == 2)
            {
              if (localAddress.getStatus() == 1) {
                // Removing at i needs no index adjustment because the method returns right after.
                paramVector.removeElementAt(i);
              } else {
                localAddress.setStatus(2);
              }
              return;
            }
            if (localAddress.getType() == 3)
            {
              if (localAddress.getStatus() == 1)
              {
                paramVector.removeElementAt(i);
                return;
              }
              localAddress.setStatus(2);
            }
            // A matched entry of any other type leaves both entries unchanged.
            return;
          }
        }
        i++;
      }
    }
  }
}

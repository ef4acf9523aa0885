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
  protected AddressDeduplicator(ByteMap store, DataFactory dataFactory, PoiSource poiProvider, StopsManager stopProvider)
  {
    super(store, dataFactory, poiProvider, stopProvider);
  }
  
  @Override
  protected final void removeDuplicates(Vector addresses, Address newAddress)
  {
    // Compares by the address's own stop, falling back to its POI's stop.
    Stop newStop = newAddress.getStop();
    if ((newStop == null) && (newAddress.getPoi().getStop() != null)) {
      newStop = newAddress.getPoi().getStop();
    }
    int i = 0;
    while (i < addresses.size())
    {
      Address entry = (Address)addresses.elementAt(i);
      // Entries with status 2 are skipped and never matched.
      if (entry.getStatus() == 2)
      {
        i++;
      }
      else
      {
        // Any unskipped entry of the same type, when that type is 0 or 1, ends the scan before
        // names are compared, even if the names differ.
        if ((entry.getType() == newAddress.getType()) && ((entry.getType() == 0) || (entry.getType() == 1))) {
          return;
        }
        // Names are compared ignoring case.
        if ((entry.getName() != null) && (entry.getName().equalsIgnoreCase(newAddress.getName())))
        {
          Stop stop = entry.getStop();
          if ((stop == null) && (entry.getPoi().getStop() != null)) {
            stop = entry.getPoi().getStop();
          }
          if ((stop != null) && (stop.isSameAs(newStop)))
          {
            if (entry.getType() != newAddress.getType())
            {
              // Copies the entry's own stop, which may be null even when the POI's stop was used
              // for the match.
              newAddress.setStop(entry.getStop());
              newAddress.setPoiAddress(entry.getPoi());
              newAddress.setType(entry.getType());
            }
            if (entry.getType() == 2)
            {
              if (entry.getStatus() == 1) {
                // Removing at i needs no index adjustment because the method returns right after.
                addresses.removeElementAt(i);
              } else {
                entry.setStatus(2);
              }
              return;
            }
            if (entry.getType() == 3)
            {
              if (entry.getStatus() == 1)
              {
                addresses.removeElementAt(i);
                return;
              }
              entry.setStatus(2);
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

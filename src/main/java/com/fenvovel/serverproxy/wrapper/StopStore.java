/*
 * Works on a ByteMap with three keys. Key 200001 holds a packed list of stops, which loadStops
 * decodes. Key 200002 holds a position and a distance limit, which isNearby checks against. Key
 * 200003 is set to a single zero byte after each decode.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.util.GeoMath;
import java.util.Vector;

public final class StopStore {
  public ByteMap store;

  public StopStore(ByteMap store) {
    this.store = store;
  }

  /**
   * Returns null when key 200001 is absent. An empty record gives an empty list but still writes
   * key 200003.
   */
  public final Vector loadStops() {
    byte[] record = store.get(new Integer(200001));
    if (record == null) {
      return null;
    }
    AudioHost the = BaseApplication.getInstance();
    Vector stops = new Vector();
    int pos = 0;
    if (record != null && record.length > 0) {
      try {
        do {
          Stop stop = the.getStopManager().createStop(null);
          // byte String - description
          int temp = record[pos] & 0xFF;
          pos++;
          try {
            // If decoding fails, that field is left unset, but pos still moves past the bytes.
            stop.setDescription(new String(record, pos, temp, "UTF-8"));
          } catch (Exception e) {
          }
          pos += temp;

          // byte String - phone
          temp = record[pos] & 0xFF;
          pos++;
          try {
            stop.setPhone(new String(record, pos, temp, "UTF-8"));
          } catch (Throwable x) {
          }
          pos += temp;

          // byte String - code
          temp = record[pos] & 0xFF;
          pos++;
          try {
            stop.setCode(new String(record, pos, temp, "UTF-8"));
          } catch (Exception e) {
          }
          pos += temp;

          // int - index
          stop.setLatitude(GeoMath.readInt(record, pos));
          // Each int takes four bytes, read by GeoMath.readInt.
          pos += 4;
          // int - order
          stop.setLongitude(GeoMath.readInt(record, pos));
          pos += 4;

          // byte String - address
          temp = record[pos] & 0xFF;
          pos++;
          try {
            stop.setAddress(new String(record, pos, temp, "UTF-8"));
          } catch (Throwable x) {
          }
          // An exception while reading, such as running past the end of the record, ends the loop.
          // The stops already added are kept, and the stop that was only partly read is dropped
          // because it has not been added yet.
          pos += temp;

          // add to the list of stops
          stops.addElement(stop);
        } while (pos < (record.length - 1));
      } catch (Exception e) {
      }
    }

    // the stops are loaded; record 200003 is reset to 0
    store.put(new Integer(200003), new byte[] {
        (byte)0
    });
    return stops;
  }

  /**
   * Returns true when key 200002 is absent, or when the distance from the stored position is at
   * least the stored limit. It returns false only when the distance is strictly smaller, so a
   * distance equal to the limit gives true.
   */
  public final boolean isNearby(int latitude, int longitude) {
    byte[] record = store.get(new Integer(200002));
    if (record != null) {
      AudioHost the = BaseApplication.getInstance();
      DataBuffer buf = the.getDataFactory().wrap(record, 0);
      int lt = (int)buf.readLong(0);
      int ln = (int)buf.readLong(1);
      int limit = (int)buf.readLong(2);
      long dist = GeoMath.hypot(Math.abs(latitude - lt), Math.abs(longitude - ln));
      if (dist < limit) {
        return false;
      }
    }
    return true;
  }


  // The names StartupFlow uses: the cities, and whether a position is far enough from the
  // stored one to fetch them again (isNearby).
  public final Vector getCities() {
    return loadStops();
  }

  public final boolean needsUpdate(int latitude, int longitude) {
    return isNearby(latitude, longitude);
  }
}

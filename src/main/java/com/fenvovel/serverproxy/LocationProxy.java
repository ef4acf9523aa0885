/*
 * Server request returned by createGpsRequest. requestLocationSearch starts it, and
 * getAddressRecord and getLocation return an AddressRecord and GpsData.
 */
package com.fenvovel.serverproxy;

import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.serverproxy.wrapper.AddressRecord;

public interface LocationProxy
    extends ServerRequest
{

    public abstract AddressRecord getAddressRecord();

    public abstract GpsData getLocation();

    public abstract void requestLocationSearch();
}

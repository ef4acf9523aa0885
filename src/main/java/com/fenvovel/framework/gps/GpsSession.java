/*
 * A schedulable request handler that also receives satellite fix arrays through updateSatellites.
 */
package com.fenvovel.framework.gps;

import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.thread.Schedulable;

public interface GpsSession extends RequestHandler, Schedulable {

    public void updateSatellites(final int version, final GpsData[] sats);
}

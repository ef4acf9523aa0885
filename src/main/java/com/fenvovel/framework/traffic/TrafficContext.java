/*
 * Gives traffic code the objects it works with: the map controller, GPS provider, config store,
 * bit-level data store and trace logger. request starts a traffic request over the given
 * connection info and takes a ServerListener as its handler.
 */
package com.fenvovel.framework.traffic;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.map.MapController;
import com.fenvovel.framework.module.ConfigStore;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.TrafficRequest;
import com.fenvovel.framework.trace.TraceLogger;

public interface TrafficContext {

  public MapController getMapModel();

  public GpsProvider getGpsProvider();

  public ConfigStore getModules();

  public BitOps getDataStore();

  public TrafficRequest request(ConnectionInfo info, ServerListener handler);

  public TraceLogger getTrace();

}

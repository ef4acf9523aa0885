/*
 * Builds the traffic objects: a session for a connection id, incidents decoded from a DataBuffer
 * or a default one, segments, and a cache that uses a handle pool and zoom levels. It also hands
 * out the status and event objects. As a Refreshable it can be refreshed as well.
 */
package com.fenvovel.framework.traffic;

import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.Refreshable;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.thread.ThreadManager;

public interface TrafficFactory extends Refreshable {

  /**
   * The session is given the context, module notifier, thread manager and connection info it works
   * with, along with its connection id.
   */
  public TrafficSession createSession(int connectionID, TrafficContext mc, ModuleNotifier rs, ThreadManager sc, ConnectionInfo ci);

  public TrafficIncident createRoute(DataBuffer data, ResourceStore rm);

  public TrafficIncident createDefaultRoute(ResourceStore rm);

  public TrafficSegment createSegment(DataBuffer data, DataFactory fac, ResourceStore rm);

  public TrafficCache createCache(BitOps ao, HandlePool hidMap, ZoomLevels zoomLevels, ResourceStore rm);

  public TrafficStatus getStatus();

  public TrafficEvent getEvent();

}

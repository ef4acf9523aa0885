/*
 * Client for two traffic server pages. fetchTraffic asks for a summary and fetchEventCount asks
 * for moving-map alerts; each packs its parameters into a ServerRequest, and buildRequest later
 * expands that request through addRequestParams. Replies come back to parseResponse, which picks a
 * branch by the page id in string 0. Only on status 0 does it overwrite the shared state: range,
 * alerts, alert count, segments, timestamp and the enabled flag. The getters hand out that state
 * as it stands, so both pages can change range and alerts.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.gps.GpsService;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.comm.RequestHandler;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.TrafficRequest;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.traffic.SyncScheduler;
import java.util.Vector;

public final class TrafficServerProxy extends AbstractProxy implements RequestHandler, TrafficRequest {
  private ResourceStore resourceLoader;
  private TrafficFactory trafficFactory;
  private GpsService gpsSource;
  private int range;
  private Vector alerts;
  private long timestamp;
  private boolean enabled;
  private int alertCount;
  private TrafficSegment[] trafficItems;
  private GpsData[] gpsSamples;
  /**
   * Lowest incident priority seen in the last summary; it starts at 99, and 99 also means no
   * incident was seen.
   */
  private int minSeverity;

  /**
   * Writes each non-null name from nodes into requestHeader. It then appends a child buffer of
   * three longs to requestHeader, and appends the GPS samples to nodes2 only when includeGps is
   * set.
   */
  private void addRequestParams(DataBuffer nodes2, DataBuffer requestHeader, String[] nodes, boolean includeGps) {
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        if (nodes[i] != null) {
          requestHeader.writeString(nodes[i]);
        }
      }
    }
    
    // A flag is sent as 1 only when the route option is 1 and the traffic item value is 0. For
    // example, cameraOption 1 with cam 0 gives 1, and cameraOption 1 with cam 2 gives 0.
    int cameraOption = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_CAMERA");
    int cam = ServerProxyRegistry.getInstance().getTraffic().getItemValue(100);
    int speedTrapOption = ServerProxyRegistry.getInstance().getRoute().lookupInt("TRAFFIC_SPEED_TRAP");
    int speedTrap = ServerProxyRegistry.getInstance().getTraffic().getItemValue(101);
    
    DataBuffer data = dataFactory.getBuffer();
    data.writeLong(271L);
    data.writeLong(cam == 0 && cameraOption == 1 ? 1L : 0L);   // camera
    data.writeLong(speedTrap == 0 && speedTrapOption == 1 ? 1L : 0L);   // speed trap
    requestHeader.appendChild(data);

    // All three entries of gpsSamples are always passed, because the constructor fills every slot.
    if (includeGps) {
      AbstractProxy.addGpsData(dataFactory, nodes2, gpsSamples, gpsSamples.length);
    }
  }

  /**
   * Sends a summary request with the minimum priority, range, window size and a fixed "0", and
   * with GPS turned off. It returns 0 at once; the results arrive later through parseResponse.
   */
  @Override
  public final int fetchTraffic(int minPri, int rangeVal, int winSize, String[] specificEvents) {
    String[] params = new String[] {
        "" + minPri, "" + rangeVal, "" + winSize, "0"
    };
    ServerRequest request = new ServerRequest("Traffic_Summary", this);
    request.params = new Vector();
    request.params.addElement(params);
    request.params.addElement(new Boolean(false));
    sendRequest(1, createRequestData(request).toByteArray(), this, true, "Traffic_Summary");
    return 0;
  }

  @Override
  protected final int parseResponse(DataBuffer nodes2, int responseCode) {
    if (nodes2.getStringCount() > 0) {
      String pageId = nodes2.readString(0);
      // Status goes into the inherited field. If the reply has no strings, the previous status is
      // kept and returned.
      status = (int)nodes2.readLong(1);
      if (status == 0) {
        int size;
        if ("Traffic_Alerts_Moving_Map".equals(pageId)) {
          // Moving-map reply: long 0 is the range, and long 1, when present, sets enabled only if
          // it equals 1. Each child replaces the alert list with a route.
          DataBuffer responseBody = nodes2.getChild(0);
          range = (int)responseBody.readLong(0);
          if (responseBody.longCount() > 1) {
            enabled = (int)responseBody.readLong(1) == 1;
          }
          alerts.removeAllElements();
          for (int i = 0; i < responseBody.getChildCount(); i++) {
            DataBuffer route = responseBody.getChild(i);
            alerts.addElement(trafficFactory.createRoute(route, resourceLoader));
          }
        } else if ("Traffic_Summary".equals(pageId)) {
          // Summary reply: minSeverity, alertCount and range are reset before reading, so a long
          // that is missing leaves them at 99, 0 and 0. The timestamp is not reset, so it keeps
          // its earlier value when long 3 is absent.
          minSeverity = 99;
          alertCount = 0;
          range = 0;
          DataBuffer responseBody = nodes2.getChild(0);
          if (responseBody.longCount() > 0) {
            alertCount = (int)responseBody.readLong(0);
          }
          if (responseBody.longCount() > 1) {
            range = (int)responseBody.readLong(1);
          }
          if (responseBody.longCount() > 2) {
            responseBody.readLong(2);
          }
          if (responseBody.longCount() > 3) {
            timestamp = responseBody.readLong(3);
          }
          // The array has one slot per child. Children that are not type 55 leave their slot null,
          // so callers of getTrafficEvents must allow for null entries.
          size = responseBody.getChildCount();
          trafficItems = new TrafficSegment[size];

          int itemType = 0;
          for (int i = 0; i < trafficItems.length; i++) {
            DataBuffer segment = responseBody.getChild(i);
            itemType = segment.longCount() > 0 ? (int)segment.readLong(0) : 0;
            // A type 55 child becomes a segment and folds its lowest incident priority into
            // minSeverity. For example, incidents with priorities 3 and 7 give incSev 3, and then
            // min(99, 3) = 3. A segment with no incidents leaves incSev at 99, so minSeverity does
            // not change.
            if (itemType == 55) {
              trafficItems[i] = trafficFactory.createSegment(segment, dataFactory, resourceLoader);
              int segSev = minSeverity;
              TrafficIncident[] inc = trafficItems[i].getIncidents();
              int incSev = 99;
              if (inc != null) {
                for (int j = 0; j < inc.length; j++) {
                  if (inc[j] != null) {
                    incSev = Math.min(incSev, inc[j].getPriority());
                  }
                }
              }
              minSeverity = Math.min(segSev, incSev);
            } else if (itemType == 54) {
              alerts.removeAllElements();
              for (int j = 0; j < segment.getChildCount(); j++) {
                DataBuffer route = segment.getChild(j);
                alerts.addElement(trafficFactory.createRoute(route, resourceLoader));
              }
            }
          }
        }
      }
    }
    // This runs on every reply, including replies with a non-zero status and replies with no
    // strings.
    SyncScheduler.getInstance().reregister();
    return status;
  }

  public TrafficServerProxy(ConnectionInfo connectionInfo, CommManager commService, DataFactory nodes2, GpsProvider gpsProvider, GpsService gpsSource, TrafficFactory trafficFactory, ResourceStore resourceLoader,
      ServerListener serverListener) {
    super(connectionInfo, commService, nodes2, serverListener);
    // Three default fixes are put in place so that a request built before any GPS refresh still
    // has a complete sample array. trafficItems stays null until the first successful summary.
    this.gpsSamples = new GpsData[3];
    this.trafficItems = null;
    this.alerts = new Vector();
    this.enabled = true;
    this.gpsSource = gpsSource;
    this.trafficFactory = trafficFactory;
    this.resourceLoader = resourceLoader;
    for (int i = 0; i < gpsSamples.length; i++) {
      gpsSamples[i] = gpsProvider.createDefaultFix();
    }
  }

  @Override
  protected final void buildRequest(DataBuffer nodes2, DataBuffer requestHeader, ServerRequest request) {
    Object nodes;
    Object includeGps;
    if ("Traffic_Alerts_Moving_Map".equals(request.name)) {
      // Both pages expect element 0 to be the String[] of names and element 1 to be the Boolean
      // GPS flag. Any other request name adds nothing to either buffer.
      if (request.params == null || request.params.size() <= 0) {
        throw new IllegalArgumentException("request params is null or size is wrong.");
      }
      nodes = request.params.elementAt(0);
      includeGps = request.params.elementAt(1);
      addRequestParams(nodes2, requestHeader, (String[])nodes, ((Boolean)includeGps).booleanValue());
    } else if ("Traffic_Summary".equals(request.name)) {
      if (request.params == null || request.params.size() <= 0) {
        throw new IllegalArgumentException("request params is null or size is wrong.");
      }
      nodes = request.params.elementAt(0);
      includeGps = request.params.elementAt(1);
      addRequestParams(nodes2, requestHeader, (String[])nodes, ((Boolean)includeGps).booleanValue());
    }
  }

  @Override
  public final TrafficSegment[] getTrafficEvents() {
    return trafficItems;
  }

  @Override
  public final int getEventCount() {
    return alertCount;
  }

  @Override
  public final int fetchEventCount(int minPri, int rangeVal, int winSize, String[] specificEvents) {
    enabled = true;
    gpsSource.countSatellites(3, gpsSamples);
    int size = 4;
    if (specificEvents != null) {
      size += specificEvents.length;
    }
    String[] params = new String[size];
    params[0] = "" + minPri;
    params[1] = "" + rangeVal;
    params[2] = "" + winSize;
    params[3] = "0";
    int offset = 4;
    if (specificEvents != null) {
      for (int i = 0; i < specificEvents.length; i++) {
        // For example, two specific events give six params, placed at indexes 4 and 5. A null
        // event becomes the text "null" here, so addRequestParams does not skip it.
        params[offset++] = "" + specificEvents[i];
      }
    }
    ServerRequest request = new ServerRequest("Traffic_Alerts_Moving_Map", this);
    request.params = new Vector();
    request.params.addElement(params);
    request.params.addElement(new Boolean(true));
    sendRequest(2, createRequestData(request).toByteArray(), this, false, "Traffic_Alerts_Moving_Map");
    return 0;
  }

  @Override
  public final int getTrafficLevel() {
    return range;
  }

  @Override
  public final Vector getAlerts() {
    return alerts;
  }

  @Override
  public final long getUpdateTime() {
    return timestamp;
  }

  /**
   * This stays true until a moving-map reply carries a second long other than 1.
   */
  @Override
  public final boolean isComplete() {
    return enabled;
  }

}

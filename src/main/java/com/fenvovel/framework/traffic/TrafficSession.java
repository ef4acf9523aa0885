/*
 * A traffic session: modules and a route navigator attach to it, stop ends it, and getState
 * returns an incident.
 */
package com.fenvovel.framework.traffic;

import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.nav.RouteProgress;

public interface TrafficSession {

  public void stop();

  public void attachModule(ModuleCallback target);

  public void attachNavigator(RouteProgress target);

  public TrafficIncident getState();
}

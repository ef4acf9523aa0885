/*
 * An Event that carries one traffic incident with a byte type and an int severity, each with a
 * setter and a getter.
 */
package com.fenvovel.framework.traffic;

import com.fenvovel.framework.event.Event;

public interface TrafficEvent extends Event {

  public void setType(byte type);

  public void setSeverity(int severity);

  public void setIncident(TrafficIncident ti);

  public TrafficIncident getIncident();

  public int getSeverity();

  public byte getType();

}

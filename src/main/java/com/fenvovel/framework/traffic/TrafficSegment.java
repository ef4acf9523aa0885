package com.fenvovel.framework.traffic;

/**
 * Start and end indices bound the part of the route this segment covers.
 */
public interface TrafficSegment {
  public TrafficIncident[] getIncidents();

  public String[] getTags();
  
  public String getId();

  public int getFlags();

  public int getCount();

  public int getStartIndex();

  public int getEndIndex();

}

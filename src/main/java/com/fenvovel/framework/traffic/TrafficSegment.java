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


  // The names other callers use, on the record-55 fields above (TrafficServiceFactory.createSegment):
  // the text is the road name, the names the segment ids a detour is requested by; a negative count
  // marks old data and the end index is the length the bar and the summary check with it.
  public default String getRoadName() { return getId(); }

  public default String[] getSegmentIds() { return getTags(); }

  public default int getStatus() { return getCount(); }

  public default int getLength() { return getEndIndex(); }

  public default int getPointCount() { return getEndIndex(); }
}

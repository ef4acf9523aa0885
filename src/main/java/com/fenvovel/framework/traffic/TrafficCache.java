/*
 * A Serializer that caches traffic records: load builds a TrafficRecord from a DataBuffer, and
 * store takes one and returns a record.
 */
package com.fenvovel.framework.traffic;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.Serializer;

public interface TrafficCache extends Serializer {

  public TrafficRecord load(DataBuffer data);

  public TrafficRecord store(TrafficRecord data);

}

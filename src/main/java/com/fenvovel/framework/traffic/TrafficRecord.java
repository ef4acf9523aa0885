/*
 * Traffic tile data with a message id, status, version, record id and time. setSensors and
 * setIncidents attach its decoded parts, and isValid tells whether the record can be used.
 */
package com.fenvovel.framework.traffic;

import com.fenvovel.framework.map.RawTileData;

public interface TrafficRecord extends RawTileData {

  public long getMessageId();
  public int getStatus();

  public Long getRecordId();

  public long getRecordTime();

  public void setSensors(TrafficSensor[] sensors);

  public void setIncidents(TrafficIncident[] incidents);

  public int getVersion();

  /**
   * Redeclared from RawTileData for records.
   */
  @Override
  public byte[] getData();

  public boolean isValid();

}

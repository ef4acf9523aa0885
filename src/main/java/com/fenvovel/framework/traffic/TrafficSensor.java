package com.fenvovel.framework.traffic;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.data.SizeProvider;
import com.fenvovel.framework.map.features.Feature;

public interface TrafficSensor extends SizeProvider, Feature {

  /**
   * Redeclares Feature's setter; getFlag is a separate getter, not its pair.
   */
  @Override
  public void setKind(byte kind);

  public byte getFlag();

  public void setLevel(short level);

  public short getLevelValue();

  public short[] getLevels();

  /**
   * load and store both take a HandlePool so handles can be mapped in the short arrays.
   */
  public void load(short[] data, HandlePool hp);

  public void store(short buf[], HandlePool hp);

  public void setFlag(byte flag);

  public boolean isEnabled();

  public int getValue();


  // The name other callers use for getValue.
  public default int getSize() { return getValue(); }
}

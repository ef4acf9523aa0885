package com.fenvovel.framework.stops;

import com.fenvovel.framework.data.DataBuffer;

/**
 * A stop with name, address, contact and status fields, filled from a DataBuffer by loadFromData.
 */
public interface Stop {

    public void loadFromData(DataBuffer data);

    public String getName();
    public void setName(String name);
    public int getLatitude();
    public void setLongitude(int lon);
    public byte getKind();
    public void setKind(byte kind);
    public String getAddress();
    public void setAddress(String address);
    public String getCity();
    public void setCity(String city);
    public String getDescription();
    public void setDescription(String description);
    public String getCode();
    public void setCode(String code);
    public String getPhone();
    public void setPhone(String phone);
    public int getLongitude();
    public boolean isSameAs(Stop stop);
    public void setLatitude(int lat);
    public void setSelected(boolean selected);
    public void setArrived(boolean arrived);
    /** The stop's label, the name the user gave it. */
    public String getLabel();
    public String getHouseNumber();
    /** The street, or both streets of an intersection, without the house number. */
    public String getStreet();
    public String getState();
    public String getRegion();
    public String getZip();
    /** The place id, as text. */
    public String getPlaceId();
    public void setId(long id);
    /** The numeric id set by setId (0 when none was). */
    public long getId();

    // The names other callers use for the members above.
    public default void writeTo(DataBuffer data) { loadFromData(data); }
    public default void setLat(int lat) { setLatitude(lat); }
    public default void setLon(int lon) { setLongitude(lon); }
    /** The address line (getCity composes it when unset). */
    public default void setFirstLine(String line) { setCity(line); }
    public default void setLabel(String label) { setName(label); }
    public default void setState(String state) { setCode(state); }
    public default void setZip(String zip) { setDescription(zip); }
    /** Kind 6 marks the stop as the current GPS location (BrowserFlow, DsrManager and RouteConfirmPage use it so). */
    public default void setCurrentLocation(boolean current) { if (current) setKind((byte) 6); }
}

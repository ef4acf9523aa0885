package com.fenvovel.poi;

import java.util.Enumeration;
import java.util.Hashtable;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;

/**
 * A point of interest: its stop is the first nested buffer, as BrowserFlow writes the address label
 * into string 1 of that buffer. String 0 is the payload kind ("poi", "movie") and string 1 the rating
 * mark ("hasRated"), as SearchSuggestions reads them. The time stamp serves as the POI's id
 * (AddressBook). The other fields follow in the order attach writes them.
 **/
public final class PoiRecord implements Poi {

    private long timestamp;
    private long vendorId;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean selected;
    private String kind = "poi";
    private String name = "";
    private String address = "";
    private Stop stop;
    private final Hashtable attributes = new Hashtable();

    /**
     * Longs: 0 time stamp, 1 vendor id, 2 enabled, 3 visible. Strings: 0 kind, 1 rating mark,
     * 2 name, 3 address, then attribute name/value pairs. Child 0: the stop.
     **/
    static PoiRecord fromData(DataBuffer buffer, StopsManager stops) {
        PoiRecord poi = new PoiRecord();
        if (buffer != null) {
            poi.timestamp = buffer.readLong(0);
            poi.vendorId = buffer.readLong(1);
            poi.enabled = buffer.longCount() <= 2 || buffer.readLong(2) == 1;
            poi.visible = buffer.longCount() <= 3 || buffer.readLong(3) == 1;
            if (buffer.getStringCount() > 0 && buffer.readString(0) != null) {
                poi.kind = buffer.readString(0);
            }
            poi.selected = buffer.getStringCount() > 1 && "hasRated".equals(buffer.readString(1));
            if (buffer.getStringCount() > 2 && buffer.readString(2) != null) {
                poi.name = buffer.readString(2);
            }
            if (buffer.getStringCount() > 3 && buffer.readString(3) != null) {
                poi.address = buffer.readString(3);
            }
            for (int i = 4; i + 1 < buffer.getStringCount(); i += 2) {
                poi.attributes.put(buffer.readString(i), buffer.readString(i + 1));
            }
            if (buffer.getChildCount() > 0 && stops != null) {
                poi.stop = stops.createStop(buffer.getChild(0));
            }
        }
        // A POI without a name is known by its stop's name.
        if ((poi.name == null || poi.name.length() == 0) && poi.stop != null && poi.stop.getName() != null) {
            poi.name = poi.stop.getName();
        }
        return poi;
    }

    public final String getName() {
        return name;
    }

    public final String getAddress() {
        return address;
    }

    public final Stop getStop() {
        return stop;
    }

    public final void setSelected(boolean b) {
        selected = b;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final long getVendorId() {
        return vendorId;
    }

    public final Object getAttribute(String string) {
        return string == null ? null : attributes.get(string);
    }

    public final void setAttribute(String name, Object value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /**
     * Writes the layout fromData reads.
     **/
    public final void attach(DataFactory session, DataBuffer buffer) {
        buffer.writeLong(timestamp);
        buffer.writeLong(vendorId);
        buffer.writeLong(enabled ? 1 : 0);
        buffer.writeLong(visible ? 1 : 0);
        buffer.writeString(kind);
        buffer.writeString(selected ? "hasRated" : "");
        buffer.writeString(name);
        buffer.writeString(address);
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            buffer.writeString(key.toString());
            buffer.writeString(attributes.get(key).toString());
        }
        if (stop != null) {
            DataBuffer temp = session.getBuffer();
            stop.loadFromData(temp);
            buffer.appendChild(temp);
        }
    }
}

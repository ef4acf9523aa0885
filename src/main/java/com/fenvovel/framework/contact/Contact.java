/*
 * Declares a contact record: name, phone, display name, kind, level and flag accessors, a Vector
 * of entries, and merge, which exchanges the record with a DataBuffer. writeTo is a default method
 * that calls merge.
 */
package com.fenvovel.framework.contact;

import com.fenvovel.framework.data.DataBuffer;

import java.util.Vector;

public interface Contact {

    public void setLevel(byte level);

    public void setFlag(byte flag);

    public String getPhone();

    public Vector getEntries();

    public void setKind(byte kind);

    public void setPhone(String phone);

    public void setDisplayName(String name);

    public byte getKind();

    public DataBuffer merge(DataBuffer data);

    public String getName();

    public void setDetails(String firstName, String lastName, String phone,
            String title, String company, String note);

    /**
     * Writes this contact into the buffer (merge).
     */
    public default void writeTo(DataBuffer data) {
        // The buffer that merge returns is discarded, so writeTo acts only through what merge does
        // to data.
        merge(data);
    }
}

/*
 * Holds thirteen address and contact strings. The record can be copied, and it can be written
 * field by field into a DataBuffer, with any null written as an empty string.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.framework.data.DataBuffer;

public final class AddressRecord {

  public String title;
  public String subtitle;
  public String address;
  public String street;
  public String city;
  public String state;
  public String country;
  public String zip;
  public String phone;
  public String email;
  public String url;
  public String notes;
  public String extra;

  /**
   * Writing "" in place of null means a buffer always gets exactly thirteen strings in a fixed
   * order.
   */
  private static void writeString(DataBuffer buffer, String value) {
    buffer.writeString(value == null ? "" : value);
  }

  @Override
  public final AddressRecord clone() {
    AddressRecord o = new AddressRecord();
    o.title = title;
    o.subtitle = subtitle;
    o.phone = phone;
    o.url = url;
    o.country = country;
    o.setAddress(street, city, state);
    o.zip = zip;
    o.notes = notes;
    o.address = address;
    o.email = email;
    o.extra = extra;
    return o;
  }

  /**
   * Readers must follow this order, which does not match the order the fields are declared in: zip
   * comes before country and url before email. A null buffer gets nothing written.
   */
  public final void writeTo(DataBuffer buf) {
    if (buf != null) {
      writeString(buf, title);
      writeString(buf, subtitle);
      writeString(buf, address);
      writeString(buf, street);
      writeString(buf, city);
      writeString(buf, state);
      writeString(buf, zip);
      writeString(buf, country);
      writeString(buf, phone);
      writeString(buf, url);
      writeString(buf, email);
      writeString(buf, notes);
      writeString(buf, extra);
    }
  }

  public final void setAddress(String street, String city, String state) {
    this.street = street;
    this.city   = city;
    this.state  = state;
  }

  // The three fields are filled with a location fix: latitude, longitude and age.
  public final void setLocation(String latitude, String longitude, String age) {
    setAddress(latitude, longitude, age);
  }
}

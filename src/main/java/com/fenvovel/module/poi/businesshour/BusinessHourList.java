/*
 * Backs picker widgets with a Vector that BusinessHourPage assigns directly to items; getRows and
 * findRows return that same Vector, and findRows ignores its content and mode.
 */
package com.fenvovel.module.poi.businesshour;

import com.fenvovel.ui.uilite.VectorSource;

import java.util.Vector;

/**
 *  a ListSource for a List
 *
 */ 
public final class BusinessHourList implements VectorSource{
  Vector items;
  public BusinessHourList() {
      items = new Vector();
  }
  @Override
  public Vector getRows() {
      return items;
  }
  @Override
  public Vector findRows(String content, int mode) {
      return items;
  }
}

/*
 * Declares one method that returns a label string for its implementers.
 */
package com.fenvovel.ui.uilite.android;

public interface Labeled {
  public String getLabel();
}

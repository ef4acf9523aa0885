/*
 * Decides, one InputEvent at a time, whether to accept it, returning true to accept.
 */
package com.fenvovel.framework.ui;

public interface EventFilter {

   public boolean accept (InputEvent msg);

}

/*
 * Container that reports whether it is checked.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Container;

public interface Checkable extends Container {
   boolean isChecked();
}

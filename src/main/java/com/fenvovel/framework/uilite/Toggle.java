/*
 * Holds a checked state that can be read and set.
 */
package com.fenvovel.framework.uilite;

public interface Toggle {
	boolean isChecked();
	void setChecked(boolean checked);
}

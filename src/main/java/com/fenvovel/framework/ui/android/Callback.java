/*
 * A no-argument action run through its execute method.
 */
package com.fenvovel.framework.ui.android;

public interface Callback {
	public void execute();
}

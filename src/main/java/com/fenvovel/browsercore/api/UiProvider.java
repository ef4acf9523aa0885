/*
 * Creates a MenuItem2 view from a type name.
 */
package com.fenvovel.browsercore.api;

import com.fenvovel.browsercore.api.ui.MenuItem2;

public interface UiProvider {
	public MenuItem2 createView(String type);
}

package com.fenvovel.ui.uilite;

import com.fenvovel.framework.res.ResourceStore;

/**
 * The resource bundle that themes the screens (Toolkit.getTheme), known by its bundle name.
 */
public interface LiteTheme extends ResourceStore {
	/**
	 * The bundle's name.
	 */
	String getName();
}

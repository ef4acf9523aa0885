/*
 * Creates icons through the ComponentFactory and its resources and keeps the results in one
 * Hashtable. loadIcon keys entries by an Integer id and getIconVariant by an "id.orient" string,
 * while getIcon makes a fresh icon on every call and caches nothing.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.Display2;
import java.util.Hashtable;

public class IconCache {

	protected ComponentFactory uiContext;
	private Hashtable cache = new Hashtable();
	protected ResourceStore resources;

	IconCache(ComponentFactory context) {
		uiContext = context;
		resources = uiContext.getResources();
	}

	public final Display2 getIcon(int id) {
		return uiContext.createDisplay(id, 0, resources);
	}

	public final Display2 getIconVariant(int id, int orient) {
		// String keys like "681.3" never clash with loadIcon's Integer keys. A missing
		// variant is created and cached.
		String key = Integer.toString(id) + "." + orient;
		Display2 icon = (Display2) cache.get(key);
		if (icon == null) {
			icon = uiContext.createDisplay(id, orient, resources);
			if (icon != null) {
				cache.put(key, icon);
			}
		}
		return icon == null ? null : icon;
	}

	public final Display2 loadIcon(int id) {
		// Ids of zero or below return null without calling the factory, so a symbol whose id is 0
		// draws nothing.
		if (id <= 0) {
			return null;
		}
		Integer key = new Integer(id);
		Display2 icon = (Display2) cache.get(key);
		if (icon == null) {
			icon = uiContext.createDisplay(key.intValue(), 0, resources);
			// A null result is not stored, so a later call asks the factory again.
			if (icon != null) {
				cache.put(key, icon);
			}
		}
		return icon;
	}
}

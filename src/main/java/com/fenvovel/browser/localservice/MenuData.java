/*
 * Parses menu JSON text: the subclass reads its own fields first, then each object in the
 * MenuItems array becomes a loaded MenuItem2.
 */
package com.fenvovel.browser.localservice;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public abstract class MenuData {
	public Vector items;

	public final void parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		readFields(json);
		JSONArray all_items = json.optJSONArray("MenuItems");
		if (null != all_items && all_items.length() > 0) {
			Vector menu_items = new Vector();
			for (int i = 0; i < all_items.length(); i++) {
				MenuItem2 item = new MenuItem2();
				item.load(all_items.getJSONObject(i));
				menu_items.addElement(item);
			}
			// Assigned only after every item has loaded, so an item that throws, or an empty or
			// absent array, leaves items unchanged.
			items = menu_items;
		}
	}

	protected abstract void readFields(JSONObject json) throws JSONException;
}

package com.fenvovel.module.entry.plugin.android;

import java.util.HashMap;
import java.util.Vector;

import com.fenvovel.module.entry.plugin.StopPlugin;

/**
 * The data another app hands over with a plugin intent (extra "com.fenvovel.plugin.data"): the
 * addresses under "one_box_address", the chosen menu item under "selected_menu_item", the search
 * text under "search_item", and for a commute alert "is_commute_alert" and "sms_message".
 */
public class PluginData extends StopPlugin {
	public HashMap data;

	public final void setData(HashMap data) {
		this.data = data;
	}

	private Object get(String key) {
		return data == null ? null : data.get(key);
	}

	public Vector getStopNameList() {
		return (Vector) get("one_box_address");
	}

	public String[] getStopNames() {
		Vector list = getStopNameList();
		if (list == null)
			return null;
		String[] names = new String[list.size()];
		list.copyInto(names);
		return names;
	}

	public String getName() {
		return (String) get("selected_menu_item");
	}

	public String getTripInput() {
		return (String) get("search_item");
	}
}

package com.fenvovel.module.entry.plugin.android;

import java.util.HashMap;
import java.util.Vector;

import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.sdk.maitai.InvocationManager;

/**
 * Takes the parameters of an entry from another app (a maitai invocation) into the plugin data
 * that the start-up reads, the same way the activity takes a plugin intent's extras.
 */
public final class EntryPluginController {
	private static EntryPluginController instance;

	public static synchronized EntryPluginController getInstance() {
		if (instance == null)
			instance = new EntryPluginController();
		return instance;
	}

	/**
	 * The invocation's action and addresses (InvocationManager) go in as IntentRouter hands a link's
	 * to the start: navTo, map and search take "addr" (search also "term") as DriveTo, MAP and BIZ;
	 * directions takes "addr2" alone as DriveTo, or "addr1" then "addr2" as getDirections.
	 */
	public void handleEntry(HashMap params) {
		InvocationManager invocation = InvocationManager.getInstance();
		String action = invocation.getAction();
		Vector addresses = new Vector();
		String item = null;
		if ("directions".equalsIgnoreCase(action)) {
			if (invocation.getParam("addr1") != null)
				addresses.addElement(invocation.getParam("addr1"));
			addresses.addElement(invocation.getParam("addr2"));
			item = invocation.getParam("addr2") == null ? null : addresses.size() > 1 ? "getDirections" : "DriveTo";
		} else if (invocation.getParam("addr") != null) {
			addresses.addElement(invocation.getParam("addr"));
			item = "navTo".equalsIgnoreCase(action) ? "DriveTo" : "map".equalsIgnoreCase(action) ? "MAP"
					: "search".equalsIgnoreCase(action) ? "BIZ" : null;
		}
		if (item != null) {
			params.put("one_box_address", addresses);
			params.put("selected_menu_item", item);
			if ("BIZ".equals(item) && invocation.getParam("term") != null)
				params.put("search_item", invocation.getParam("term"));
		}
		PluginDataManager.getInstance().setData(params);
		StopPlugin.setInstance(PluginDataManager.getInstance());
	}
}

package com.fenvovel.module.entry.plugin.android;

import java.util.HashMap;

import com.fenvovel.module.entry.plugin.StopPlugin;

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

	public void handleEntry(HashMap params) {
		PluginDataManager.getInstance().setData(params);
		StopPlugin.setInstance(PluginDataManager.getInstance());
	}
}

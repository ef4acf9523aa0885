package com.fenvovel.module.entry.plugin.android;

/**
 * Holds the one plugin data object that the activity fills from each plugin intent.
 */
public final class PluginDataManager {
	private static PluginData instance;

	public static synchronized PluginData getInstance() {
		if (instance == null)
			instance = new PluginData();
		return instance;
	}
}

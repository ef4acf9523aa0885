package com.fenvovel.module.entry.plugin;

/**
 * The browser page a plugin start opens: the plugin's id and name, and the entry page with its
 * parameters and source. PluginEntryCallback hands them to the browser flow when it starts the
 * browser for a plugin. No plugin start in the program names a page yet, so they stay null and
 * the browser opens its own start page.
 */
public final class PluginPageEntry {
	private static PluginPageEntry instance;

	private String pluginId;
	private String pluginName;
	private String entryPage;
	private String entryParams;
	private String entrySource;

	public static synchronized PluginPageEntry getInstance() {
		if (instance == null)
			instance = new PluginPageEntry();
		return instance;
	}

	public final String getPluginId() {
		return pluginId;
	}

	public final String getPluginName() {
		return pluginName;
	}

	public final String getEntryPage() {
		return entryPage;
	}

	public final String getEntryParams() {
		return entryParams;
	}

	public final String getEntrySource() {
		return entrySource;
	}
}

/*
 * Keeps one lazily created ByteMap per store type 0 to 49. Three parallel tables give each type a
 * name, a limit and a flag, and these are passed on when the store is created. getStore creates
 * missing stores under BaseApplication.sLock, while flushAll, initAll and releaseAll walk the
 * whole cache. releaseAll nulls the cache array, after which getStore and initAll rebuild it.
 */
package com.fenvovel.app;

import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class DataStoreRegistry {

	/**
	 * Index i of storeLimits, storeNames and storeFlags all describe type i; each table has 50
	 * entries, and they must stay aligned.
	 */
	private static final int[] storeLimits = {
		100, 4, 1000, 2000, 200, 10, 200, 20, 512, 128,
		2048, 200, 1000, 10, 50, 100, 1, 50, 4, 120,
		20, 20, 1, 20, 20, 100, 100, 2, 50, 2,
		10, 20, 100, 100, 1000, 1000, 100, 1, 1000, 200,
		50, 10, 1000, 50, 10, 1, 100, 200, 100, 100
	};

	private static final String[] storeNames = {
		"tn60_context_store",
		"tn60_recent_stops",
		"tn60_pers_audio",
		"tn60_core_bin",
		"tn60_module_bin",
		"tn60_ac_template",
		"tn60_audio_rules",
		"tn60_help_card",
		"tn60_trace",
		"tn60_navlog",
		"tn60_carrier_apn",
		"tn60_browser_page",
		"tn60_browser_image",
		"tn60_cli_log",
		"tn60_function_disable",
		"tn60_browser_cookie",
		"tn60_share_dynamic_item",
		"tn60_cserver_nodes",
		"tn60_route_data_index",
		"tn60_route_data",
		"tn60_mandatory_node",
		"tn60_server_driven_params",
		"tn60_service_locator_info",
		"tn60_startup",
		"tn60_near_cities",
		"tn60_host",
		"tn60_simple_config",
		"tn60_stops",
		"tn60_preference_store",
		"tn60_current_location",
		"tn60_cserver_node",
		"tn60_account_type",
		"tn60_discard_context_store",
		"tn60_mis_reporting_store",
		"tn60_core_text",
		"tn60_module_text",
		"tn60_cserver_text",
		"tn60_snooze_store",
		"tn60_pers_audio_backup",
		"tn60_audio_rules_backup",
		"tn60_context_store_backup",
		"tn60_cserver_node_backup",
		"tn60_default_pers_audio_backup",
		"tn60_map_last_state",
		"tn60_client_state",
		"tn60_cell_location_cache",
		"tn60_browser_script",
		"tn60_bar_files",
		"tn60_bar_common_image_files",
		"tn60_bar_core_ri_image_files"
	};

	private static final boolean[] storeFlags = {
		false, true, true, true, true, true, true, true, true, true,
		false, true, false, true, false, true, true, true, false, false,
		true, true, false, false, false, false, false, false, false, false,
		false, false, false, false, true, true, true, false, true, true,
		false, true, true, true, false, false, true, false, false, false
	};

	private static ByteMap[] stores = new ByteMap[storeLimits.length];

	/**
	 * The first check runs without the lock and is repeated under sLock, so two callers cannot
	 * both create the same type. An index outside 0 to 49 throws.
	 */
	public static ByteMap getStore(int type) {
		if (stores == null) {
			stores = new ByteMap[storeLimits.length];
		}
		if (stores[type] == null) {
			synchronized (BaseApplication.sLock) {
				if (stores[type] == null) {
					String prefix = null;

					if (ShortcutManager.getInstance().getShortcut() != null) {
						if (15 == type
								|| 12 == type
								|| 11 == type
								|| 46 == type) {
							ShortcutManager.getInstance();
						} else {
							ShortcutManager.getInstance();
							if (prefix != null && prefix.equals(ShortcutManager.appName)) {
								ShortcutManager.getInstance();
							}

						}
					}

					ByteMap store = createStore(type, prefix);
					store.compact();
					stores[type] = store;
				}
			}
		}
		return stores[type];
	}

	/**
	 * Example: type 3 gives the name tn60_core_bin, limit 2000 and flag true, opens through
	 * BaseApplication and gets ensureCapacity(800). With prefix "p" the name becomes
	 * p_tn60_core_bin.
	 */
	public static ByteMap createStore(int type, String prefix) {
		ByteMap store = null;
		CapabilityQuery capabilityQuery = null;
		TraceLogger trace = null;
		// If the application lookup throws, capabilityQuery and trace stay null and are passed to
		// the store as null.
		try {
			AudioHost audio = BaseApplication.getInstance();
			capabilityQuery = audio.getCapabilityQuery();
			trace = audio.getTrace();
		} catch (Throwable t) {
		}
		String pc = storeNames[type];
		if (prefix != null && prefix.length() > 0) {
			pc = prefix + "_" + storeNames[type];
		}
		// Browser pages and images, route data and the audio stores open through AppContext's
		// secondary data store; all other types open through BaseApplication.
		if (12 == type
				|| 11 == type
				|| 18 == type
				|| 19 == type
				|| 2 == type
				|| 38 == type
				|| 42 == type) {
			store = AppContext.getInstance().getSecondaryDataStore()
					.createSession(capabilityQuery,
							AndroidDataManager.getInstance(), pc, true, false,
							storeLimits[type], storeFlags[type], trace);
		} else {
			store = BaseApplication.getInstance().createStore(
					capabilityQuery, pc, true, false, storeLimits[type],
					storeFlags[type], trace);
		}
		// The core and module binary and text stores (types 3, 4, 34 and 35) get capacity 800.
		if (3 == type
				|| 34 == type
				|| 4 == type
				|| 35 == type) {
			store.ensureCapacity(800);
		}
		store.compact();
		return store;
	}

	/**
	 * Returns at once after releaseAll. Each flush rechecks its slot under sLock, so a store
	 * released in the meantime is not flushed.
	 */
	public static void flushAll() {
		if (stores == null) {
			return;
		}
		for (int i = 0; i < stores.length; i++) {
			if (stores[i] != null) {
				synchronized (BaseApplication.sLock) {
					if (stores[i] != null) {
						stores[i].flush();
					}
				}
			}
		}
	}

	/**
	 * Clears ready on the controller, then opens each of the 50 stores and clears it, so all
	 * stored data is erased before the server proxy profile and registry are reset. Nothing here
	 * sets ready back to true.
	 */
	public static void initAll() {

		AppController.getInstance().ready = false;
		if (stores == null) {
			stores = new ByteMap[storeLimits.length];
		}

		for (int i = 0; i < stores.length; i++) {
			if (stores[i] == null) {
				stores[i] = getStore(i);
			}
			if (stores[i] != null) {
				synchronized (BaseApplication.sLock) {
					if (stores[i] != null) {
						stores[i].clear();
					}
				}
			}
		}
		ServerProxyFactory.getInstance().resetProfile();
		ServerProxyRegistry.getInstance().reset();
	}

	/**
	 * Syncs each open store before dropping it, and the array itself is nulled last.
	 */
	public static void releaseAll() {
		for (int i = 0; i < stores.length; i++) {
			if (stores[i] != null) {
				synchronized (BaseApplication.sLock) {
					stores[i].sync();
					stores[i] = null;
				}
			}
		}
		stores = null;
	}

}

/*
 * Snapshots the byte entries of data store 28 and later writes them back, and replays a pending
 * session into the server proxy. The class is a lazily created singleton, so the snapshot and the
 * session fields are shared by every caller. backupData must run before submitBackup for
 * restoreData, which submitBackup calls, to have anything to write. submitBackup stops a second
 * call from running while one is in progress by using AppController.active, which it clears in a
 * finally block. Its last step is resetState, which resubmits metadata and bundle messages,
 * reapplies the locale and may flush two resources.
 */
package com.fenvovel.module.entry.data.backup;

import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.module.browser.BrowserDataLoader;
import com.fenvovel.module.entry.bar.MetaLoader;
import com.fenvovel.res.android.LocaleResources;
import com.fenvovel.res.android.ScaledResourceCache;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Processor for session backup and restore
 */
public final class SessionBackup {
	private static SessionBackup instance;
	/**
	 * Filled by backupData and consumed by restoreData; null means there is nothing to restore.
	 */
	private Hashtable savedData;
	public int sessionId;
	public String address;
	public String name;
	public DataBuffer routeData;
	public DataBuffer guidanceData;
	/**
	 * submitBackup replays the session only while this is true; it is cleared only after every
	 * replay step succeeds.
	 */
	public boolean pendingSend;
	/**
	 * copyData checks this before each key, so setting it stops a copy part-way.
	 */
	public boolean cancelled;

	private SessionBackup() {
	}

	public static SessionBackup getInstance() {
		if (instance == null)
			instance = new SessionBackup();
		return instance;
	}
	public static void resetState(boolean svrStatus, boolean fullReset) {
        	Vector v = new MetaLoader().loadMetaList(false);
        	// Walks backwards so that remove(i) only shifts entries that were already visited; for
        	// a list of four where index 2 is removed, index 3 has already been checked.
        	for (int i = v.size() - 1; i >= 0; i --) {
        		String name = (String)v.get(i);
        		if (name.indexOf("preference") != -1) /* Skip "preferences" file*/
        			v.remove(i);
        	}
        	if (v.size() > 0)
        		MetaLoader.submitItem(false, MetaLoader.buildRequest(false, v));
         BrowserDataLoader dataLoader = new BrowserDataLoader(BaseApplication.getInstance().getDataFactory());
         dataLoader.loadMessageFiles();
     	dataLoader.sendBundleMessages(true); 
		dataLoader.sendBundleMessages(false);
        String message = ""+(System.currentTimeMillis()&0x7fffffff);
        
        // Both resources get the manager's locale, and the cast used for both is chosen by the
        // type of resource 1.
        if (ResourceManager.getInstance().getResource(1) instanceof ScaledResourceCache) {
 	           ((ScaledResourceCache)ResourceManager.getInstance().getResource(1)).setLocale(ResourceManager.getInstance().locale);
 	           ((ScaledResourceCache)ResourceManager.getInstance().getResource(0)).setLocale(ResourceManager.getInstance().locale);
 	        } else if (ResourceManager.getInstance().getResource(1) instanceof LocaleResources) {
 	           ((LocaleResources)ResourceManager.getInstance().getResource(1)).setLocale(ResourceManager.getInstance().locale);
 	           ((LocaleResources)ResourceManager.getInstance().getResource(0)).setLocale(ResourceManager.getInstance().locale);
 	        }

         
         BaseApplication.getInstance().applyLocale();
        
        /*Release GUI resources*/
        if (svrStatus || !fullReset)
        	return;
        ResourceManager.getInstance().getResource(1).flush();
        ResourceManager.getInstance().getResource(0).flush();

    }

	// Copy the content of a hashtable from source to target
	public void copyData(ByteMap source, ByteMap target) {
		Integer key;

		Enumeration enumeration = source.keys();
		while (enumeration.hasMoreElements() && !cancelled) {
			key = (Integer) enumeration.nextElement();
			target.put(key, source.get(key));
		}
	}

	/**
	 * Restores the backed-up session state when a restore is pending.
	 */
	public final void submitBackup(boolean svrStatus) {
		// Returns without touching the flag if a replay is already running, so the finally block
		// below never clears a flag this call did not set.
		if (AppController.getInstance().active)
			return;

		AppController.getInstance().active = true;

		int id = sessionId;
		String s = address;
		
		try {
			System.currentTimeMillis();

			ServerProxyRegistry self = ServerProxyRegistry.getInstance();

			self.offline = false;
			
			if (pendingSend) {
				LookupStore st = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory());
				
				// An empty address is not cached; a null address throws here, the catch returns,
				// and the finally block still clears the active flag.
				if (s.length() != 0)
					st.putValue((byte) 0, (byte) 4, s); //Cache it

				// The address also becomes the manager's locale, and restoreData writes the
				// snapshot back into store 28 before the traffic settings are rebuilt from
				// sessionId and address.
				self.getSession().sync();
				ResourceManager.getInstance().locale = s;
				restoreData();
				self.getTraffic().reset();
				self.getTraffic().putSetting(9, id);
				self.getTraffic().put(9, s);
				self.getTraffic().flush();
				self.getRoute().load(routeData);
				self.getLocation().saveRecord(guidanceData);
				self.getSearch().clearHistory();
				self.getSearch().flushAll();
				
				self.getMap().remove(1019);
				self.getMap().commit();

				// If any earlier step throws, this line is skipped and pendingSend stays true, so
				// a later call replays the whole session again.
				pendingSend = false;
				ResourceManager.getInstance().updating = false;

				// submitBackup's svrStatus becomes resetState's fullReset, so the resources are
				// flushed exactly when svrStatus is true.
				resetState(false, svrStatus);
			}
		} catch (Exception e) {
			return;
		} finally {
			AppController.getInstance().active = false;
		}
	}

	public final void backupData() {
		Integer key;
		
		// Each call replaces the previous snapshot, and keys with null values are left out.
		savedData = new Hashtable();

		ByteMap store = DataStoreRegistry.getStore(28);
		Enumeration enumeration = store.keys();
		while (enumeration.hasMoreElements()) {
			key = (Integer) enumeration.nextElement();
			byte[] dataItem = store.get(key);
			if (dataItem != null) {
				savedData.put(key, dataItem);
			}
		}
	}
	
	public final void restoreData() {
		Integer key;
		
		if (savedData == null)
			return;

		ByteMap store = DataStoreRegistry.getStore(28);
		Enumeration enumeration = savedData.keys();
		while (enumeration.hasMoreElements()) {
			key = (Integer) enumeration.nextElement();
			Object dataItem = savedData.get(key);
			// Only byte-array values are written back to the store.
			if (dataItem instanceof byte[]) {
					store.put(key, (byte[])dataItem);
			}
		}
		
		// Clearing the snapshot makes a restore one-shot: a second call returns at the null check
		// until backupData runs again.
		savedData = null;
	}
}

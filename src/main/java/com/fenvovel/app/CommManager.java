/*
 * Builds a table of 47 server actions and their URLs from one row of the static serverTable and
 * registers every pair with the application's service locator. loadServiceLocators is the entry
 * point: it sets the host variables, fills the table through setServerMapping, then applies
 * server-loaded locator data and finally the URLs persisted in data store 25, so the persisted
 * URLs win. setServerUrl later changes and persists a single entry. pause, resume and start only
 * forward to the network warmer.
 */
package com.fenvovel.app;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.servicelocator.ServiceLocator;
import com.fenvovel.serverproxy.ServerProxyRegistry;

/**
 * Maps server actions to URLs and keeps the service locator
 * in sync with them.
 * 
 */
public abstract class CommManager implements Connection {
	/**
	 * Must be assigned before loadServiceLocators or getServerNames. Column 0 holds the server
	 * name, and columns 1 to 10 supply the URLs and hosts read below, so each row needs at least
	 * 11 columns.
	 */
	public static String[][] serverTable;
	/**
	 * The braced parts are placeholders filled from service locator variables; for example,
	 * login.http is set from column 6 in loadServiceLocators.
	 */
	public static String loginUrl = "{login.http}/startup.do";
	public static String touchUrl = "{poi.http}/touch/goToJsp.do?pageRegion=NA&jsp=ThirdPartAction";
	public static String navigationUrl = "{poi.http}/goToJsp.do?pageRegion=NA&jsp=DriveToWrap";
	public static String sideKeyUrl = "{login.http}/tn/goToJsp.do?jsp=CheckSideKey";

	private static final String[] authenticateUrls = {"http://api.navigation.example/tnapi/services/auth/authenticate", "http://apibeta.navigation.example/tnapi/services/auth/authenticate"};
	
	protected static CommManager instance;
	private String[][] urlMapping;
	
	private static void log(String s) {
		String msg = System.currentTimeMillis() + " :: " + s + "\r\n";
	}
	
	public static CommManager getInstance() {
		return instance;
	}

	public static void setInstance(CommManager instance) {
		CommManager.instance = instance;
	}

	public static String[] getServerNames() {
		String[] array = new String[serverTable.length];
		for (int i = 0; i < array.length; ++i)
			array[i] = serverTable[i][0];
		
		return array;
	}
	
	public static String getAuthenticateUrl() {
		// Always returns the first of the two URLs.
		return authenticateUrls[0];
	}
	
	public abstract com.fenvovel.framework.comm.CommManager getPrimaryComm();

	public abstract com.fenvovel.framework.comm.CommManager getSecondaryComm();
	
	public abstract com.fenvovel.framework.comm.CommManager getTertiaryComm();
	
	/**
	 * Store 25 holds the per-action URL overrides written by setServerUrl; clearing it, as
	 * stopSecretSync does, makes the next load fall back to the table and server data.
	 */
	public static void startSecretSync() {
		ByteMap map = DataStoreRegistry.getStore(25);
		map.flush();
	}
	
	public static void stopSecretSync() {
		ByteMap map = DataStoreRegistry.getStore(25);
		map.clear();
	}
	
	/**
	 * Holds the network warm-up requests (while a navigation's route requests use the line);
	 * resume lets them run again.
	 */
	public final void pause() {
		com.fenvovel.comm.NetworkWarmer.getInstance().pause();
	}

	public final void resume() {
		com.fenvovel.comm.NetworkWarmer.getInstance().resume();
	}

	/** Restarts the communication when a screen is left by back navigation (UiFlow): the warm-up runs again. */
	public final void start() {
		resume();
	}
	
	public static void checkLogin() {
		
		if (!BaseApplication.getInstance().setEnabled(false)) {
		}
	}
	
	@SuppressWarnings("deprecation")
	public final void setServerMapping(int urlGroupIndex) {
		log("[CommManager]setServerMapping :: urlGroupIndex = " + urlGroupIndex);
		// fill the server-action map
		ServiceLocator sl = BaseApplication.getInstance().getServiceLocator();
		// An entry's position is its key in store 25 and its index for setServerUrl, so reordering
		// entries breaks any persisted overrides.
		urlMapping = new String[47][2];
		urlMapping[0][0] = "BrowserEntry";
		urlMapping[0][1] = CommManager.loginUrl;
		urlMapping[1][0] = "BrowserPluginEntry";
		urlMapping[1][1] = CommManager.touchUrl;
		urlMapping[2][0] = "BrowserSayCommandEntry";
		urlMapping[2][1] = "{poi.http}/goToJsp.do?pageRegion=NA&jsp=SayCommand";
		urlMapping[3][0] = "BrowserNavigationEntry";
		urlMapping[3][1] = CommManager.navigationUrl;
		urlMapping[4][0] = "CacheCities";
		// Column 2 serves the general actions, column 3 stops and preferences, and column 1 map,
		// route and traffic; columns 8, 9 and 10 cover the DSR log, account status and locator
		// sync.
		urlMapping[4][1] = serverTable[urlGroupIndex][2];
		urlMapping[5][0] = "GetMissingAudio";
		urlMapping[5][1] = serverTable[urlGroupIndex][2];
		urlMapping[6][0] = "LocationSearch";
		urlMapping[6][1] = serverTable[urlGroupIndex][2];
		urlMapping[7][0] = "SyncResource";
		urlMapping[7][1] = serverTable[urlGroupIndex][2];
		urlMapping[8][0] = "CellTower";
		urlMapping[8][1] = serverTable[urlGroupIndex][2];
		urlMapping[9][0] = "MISReporting";
		urlMapping[9][1] = serverTable[urlGroupIndex][2];
		urlMapping[10][0] = "Startup";
		urlMapping[10][1] = serverTable[urlGroupIndex][2];
		urlMapping[11][0] = "FetchAllStops";
		urlMapping[11][1] = serverTable[urlGroupIndex][3];
		urlMapping[12][0] = "Feedback";
		urlMapping[12][1] = serverTable[urlGroupIndex][3];
		urlMapping[13][0] = "SyncPreference";
		urlMapping[13][1] = serverTable[urlGroupIndex][3];
		urlMapping[14][0] = "SyncNewStops";
		urlMapping[14][1] = serverTable[urlGroupIndex][3];
		urlMapping[15][0] = "AutoSuggestList";
		urlMapping[15][1] = serverTable[urlGroupIndex][3];
		urlMapping[16][0] = "Reverse_Geocoding";
		urlMapping[16][1] = serverTable[urlGroupIndex][1];
		urlMapping[17][0] = "Map";
		urlMapping[17][1] = serverTable[urlGroupIndex][1];
		urlMapping[18][0] = "Traffic_Avoid_Incidents_Reroute";
		urlMapping[18][1] = serverTable[urlGroupIndex][1];
		urlMapping[19][0] = "Traffic_Avoid_Selected_Seg_Reroute";
		urlMapping[19][1] = serverTable[urlGroupIndex][1];
		urlMapping[20][0] = "Traffic_Min_Delay_Reroute";
		urlMapping[20][1] = serverTable[urlGroupIndex][1];
		urlMapping[21][0] = "Traffic_Selected_Reroute";
		urlMapping[21][1] = serverTable[urlGroupIndex][1];
		urlMapping[22][0] = "Dynamic_Route";
		urlMapping[22][1] = serverTable[urlGroupIndex][1];
		urlMapping[23][0] = "Chunked_Dynamic_Route";
		urlMapping[23][1] = serverTable[urlGroupIndex][1];
		urlMapping[24][0] = "Reverse_Route";
		urlMapping[24][1] = serverTable[urlGroupIndex][1];
		urlMapping[25][0] = "Get_Extra_Edge";
		urlMapping[25][1] = serverTable[urlGroupIndex][1];
		urlMapping[26][0] = "Get_SPT";
		urlMapping[26][1] = serverTable[urlGroupIndex][1];
		urlMapping[27][0] = "Traffic_Static_Avoid_Selected_Seg_Reroute";
		urlMapping[27][1] = serverTable[urlGroupIndex][1];
		urlMapping[28][0] = "Traffic_Static_Min_Delay_Reroute";
		urlMapping[28][1] = serverTable[urlGroupIndex][1];
		urlMapping[29][0] = "Static_Route";
		urlMapping[29][1] = serverTable[urlGroupIndex][1];
		urlMapping[30][0] = "Check_Deviation";
		urlMapping[30][1] = serverTable[urlGroupIndex][1];
		urlMapping[31][0] = "Traffic_Alerts_Moving_Map";
		urlMapping[31][1] = serverTable[urlGroupIndex][1];
		urlMapping[32][0] = "Traffic_Summary";
		urlMapping[32][1] = serverTable[urlGroupIndex][1];
		urlMapping[33][0] = "Decimated_Route";
		urlMapping[33][1] = serverTable[urlGroupIndex][1];
		urlMapping[34][0] = "Traffic_Incident_Report";
		urlMapping[34][1] = serverTable[urlGroupIndex][1];
		// Commute alert uses the same url as multi route
		urlMapping[35][0] = "Commute_Alert_Details";
		urlMapping[35][1] = serverTable[urlGroupIndex][1];
		urlMapping[36][0] = "Decimated_MultiRoute";
		urlMapping[36][1] = serverTable[urlGroupIndex][1];
		urlMapping[37][0] = "Selection_Route";
		urlMapping[37][1] = serverTable[urlGroupIndex][1];
		urlMapping[38][0] = "CheckSelected_Deviation";
		urlMapping[38][1] = serverTable[urlGroupIndex][1];
		urlMapping[39][0] = "Chunk_Selection_Route";
		urlMapping[39][1] = serverTable[urlGroupIndex][1];
		urlMapping[40][0] = "Chunk_CheckSelected_Deviation";
		urlMapping[40][1] = serverTable[urlGroupIndex][1];
		
		urlMapping[41][0] = "Logging_This_is_a_fake_type_only_for_DSR_log";
		urlMapping[41][1] = serverTable[urlGroupIndex][8];
		
		urlMapping[42][0] = "DSR";
		urlMapping[42][1] = "{dsr}";	// placeholder resolved through the service locator variables
		
		urlMapping[43][0] = "DSR_Http";
		urlMapping[43][1] = "{dsr.http}";	// placeholder resolved through the service locator variables
		
		urlMapping[44][0] = "Get_Account_Status";
		urlMapping[44][1] = serverTable[urlGroupIndex][9];
		
		urlMapping[45][0] = "SyncServiceLocator";
		urlMapping[45][1] = serverTable[urlGroupIndex][10];
		
		// carrier info
		urlMapping[46][0] = "getCarrier";
		urlMapping[46][1] = "{dim.http}?nodeType=tn6xTxNode;ConnectionUID=WAP2 trans";
		
		// Registers every pair, including the literal placeholders of the DSR entries.
		for (int i = 0; i < urlMapping.length; i++)
			sl.addActionMapping(urlMapping[i][0], urlMapping[i][1]);
	}
	
	/**
	 * Requires setServerMapping to have run, so that urlMapping exists, and an index from 0 to 46.
	 * A null url is ignored; otherwise the URL is persisted with the default charset, written into
	 * the table and re-registered.
	 */
	public final void setServerUrl(int index, String url) {
		if (url != null) {
			log("[CommManager]setServerMapping :: actionIndex = " + index + ", url = " + url);
			DataStoreRegistry.getStore(25).put(new Integer(index), url.getBytes());
			urlMapping[index][1] = url;
			BaseApplication.getInstance().getServiceLocator().addActionMapping(urlMapping[index][0], urlMapping[index][1]);
		}
	}
	
	public final void loadServiceLocators() {
		ServiceLocator sl = BaseApplication.getInstance().getServiceLocator();
		
		log("CommManager :: loadDefaultServiceLocator");
    	// Map key 1008 stores the selected row. -1 means unset, so 0 is stored and used; a stored
    	// 2 would select row 2.
    	int urlSet = ServerProxyRegistry.getInstance().getMap().getInt(1008);
    	if (urlSet == -1) {
    		ServerProxyRegistry.getInstance().getMap().putInt(1008, 0);
    		urlSet = 0;
    	}
		sl.putVariable("login.http", serverTable[urlSet][6]);
		sl.putVariable("poi.http", serverTable[urlSet][7]);
		sl.putVariable("dsr", serverTable[urlSet][4]);
		sl.putVariable("dsr.http", serverTable[urlSet][5]);
		
		setServerMapping(urlSet);
        loadServerConfigServiceLocator(sl, urlMapping);
        loadSecretConfigServiceLocator(sl, urlMapping);
	}

	/**
	 * After the server data is loaded, every table entry is overwritten with the URL the locator
	 * now reports for that action name.
	 */
	private void loadServerConfigServiceLocator(ServiceLocator sl, String[][] actionUrlTable) {
    	log("CommManager :: loadServerConfigServiceLocator");
		DataBuffer buffer = ServerProxyRegistry.getInstance().getLocation().loadData();
		if (buffer != null) {
			sl.loadServiceLocatorInfo(buffer);
		}
        for (int i = 0; i < actionUrlTable.length; i++) {
            String[] entry = actionUrlTable[i];
            entry[1] = sl.getActionUrl(entry[0]);
        }
    }
    
	private void loadSecretConfigServiceLocator(ServiceLocator sl, String[][] actionUrlTable) {
		log("CommManager :: loadSecretConfigServiceLocator");
    	ByteMap map = DataStoreRegistry.getStore(25);
    	// Stored URLs are applied only when store 25 has exactly as many entries as the table, 47.
    	// After a single setServerUrl call, its size of 1 means none of them is used.
    	if (actionUrlTable.length == map.size()) {
			for (int i = 0; i < actionUrlTable.length; i++) {
				String[] entry = actionUrlTable[i];
				byte[] buffer = map.get(new Integer(i));
				// Decodes with the default charset, matching the getBytes call in setServerUrl.
				entry[1] = new String(buffer);
				sl.addActionMapping(entry[0], entry[1]);
			}
    	}
    }

	/**
	 * Returns the live array, so changes a caller makes show up in later lookups.
	 */
	public final String[][] getUrlMapping() {
		return urlMapping;
	}
}

/*
 * Exposes host features to page scripts: call compares each incoming function name against the
 * string constants in one long if/else chain, reads positional arguments with getArgument, and
 * answers with TRUE_VALUE, FALSE_VALUE, a DataBuffer or whatever the superclass returns for names
 * it does not match. Audio playback, DSR and delayed-timeout calls record the calling page name,
 * the script engine and a callback name in instance fields. onAudioEvent and onResult later read
 * those fields to schedule the named script function on that page through scheduleUpdate, so a
 * start call must come before its result for any callback to fire. Several other branches also
 * overwrite callerName, so a callback goes to the page that set it most recently. The remaining
 * branches read or write stored settings in the server proxy stores, the stat container and the
 * resource manager.
 */
package com.fenvovel.module.browser;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.script.ScriptHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.location.LocationFix;
import com.fenvovel.log.DsrLogger;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.module.audio.AudioSyncManager;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.module.browser.ui.FrameNode;
import com.fenvovel.module.entry.BrowserModuleLoader;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.module.nav.movingmap.MovingMapModel;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AccountInfo;
import com.fenvovel.serverproxy.wrapper.UserAccountCache;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.ScrollableText;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * BrowserScriptApi deals with the interface for the scripting language.
 * 
 */
public class BrowserScriptApi extends com.fenvovel.browsercore.script.fscript.FScriptFunctions implements com.fenvovel.framework.audio.AudioListener, com.fenvovel.module.audio.dsr.DsrResultListener {
    /**
     * Script-visible function names. call matches most of them with equalsIgnoreCase, but
     * SET_LIST_ITEM_ATTRIBUTE, SET_FIELD_FILTER and SYSTEM_SHOW_DSR_MSG_BOX are matched with
     * case-sensitive equals, so their exact spelling matters.
     */
    private static String SET_LIST_ITEM_ATTRIBUTE = "Page.setListItemAttribute";
    private static String SET_SHOW_ARROW = "Page.setShowArrow";
    private static String SET_FIELD_FILTER = "Page.setFieldFilter";
    private static String PLAY_AUDIO = "Handset.playAudio";
    private static String STOP_AUDIO = "Handset.stopAudio";
    private static String IS_PLAYING_AUDIO = "Handset.isPlayingAudio";
    private static String PREFETCH_AUDIO = "Handset.prefetchAudio";
    private static String PLAY_STATIC_AUDIO = "Handset.playStaticAudio";
    private static String PLAY_SPEC_NODE = "Handset.playSpecNode";
    private static String PLAY_MULTI_SPEC_NODE = "Handset.playMultiSpecNode";
    private static String GET_DEVICE_ID = "Handset.getDeviceId";
    private static String DSR_PREFETCH = "DSR.prefetch";
    protected static String DSR_START = "DSR.start";
    private static String DSR_STOP = "DSR.stop";
    private static String DSR_MANUAL_RECORD_END = "DSR.manualRecordEnd";
    private static String DSR_SET_ADDRESS = "DSR.setAddress";
    private static String DSR_REGISTER_CALLBACK = "DSR.registerCallback";
    private static String SYSTEM_INVOKE_WHEN_TIMEOUT = "System.invokeWhenTimeout";

    private static String LOGIN_GET_PTN = "Login.getPTN";
    private static String LOGIN_GET_EMAIL = "Login.getEMAIL";
    private static String LOGIN_STORE_PTN = "Login.storePTN";
    private static String USER_INFO_STORE = "UserInfo.store";
    private static String PREFERENCE_GET_VALUE = "Preference.getPreferenceValue";
    private static String PREFERENCE_SET_VALUE = "Preference.setPreferenceValue";
    private static String PREFERENCE_SAVE = "Preference.savePreference";
    private static String FAVORITE_GET_ADDRESSES = "Favorite.getAddresses";
    private static String FAVORITE_SAVE_ADDRESS = "Favorite.saveAddress";
    private static String RECENT_PLACES_GET_ADDRESSES = "RecentPlaces.getAddresses";
    private static String RECENT_PLACES_MODIFY_ADDRESS= "RecentPlaces.modifyAddress";
    private static String RECENT_PLACES_SAVE_ADDRESS = "RecentPlaces.saveAddress";
    
    private static String AC_GET_STOP_BY_DETAIL_LINE = "AC.getStopByDetailLine";
    private static String CELL_IS_COVERAGE = "Cell.isCoverage";
    private static String STARTUP_GET_FLAG_INFOS = "Startup.getFlagInfos";
    private static String STARTUP_SET_APP_VERSION = "Startup.setAppVersion";
    private static String ACCOUNT_IS_TN_MAPS = "Account.isTnMaps";
    private static String CLEAR_CURRENT_RESOURCE = "Handset.clearCurrentResource";
    private static String ADDRESS_GET_HOME_AND_OFFICE = "AddressManager.getHomeAndOffice";
    private static String ADDRESS_SET_HOME_AND_OFFICE = "AddressManager.setHomeAndOffice";
    private static String GPS_GET_LAST_KNOWN_LOCATION = "Gps.getLastKnownLocation";
    private static String PREFERENCE_IS_CHANGE_LOCALE = "Preference.isChangeLocaleOrRegion";
    private static String STARTUP_GET_NEAR_CITIES = "Startup.getNearCities";
    private static String NAVIGATION_SET_AUTO_BACK_FLAG = "Navigation.setAutoBackFlagForNavAudio";

    private static String SYSTEM_LOG =     "System.log";
    
    private static String USER_INFO_GET_ACCOUNT_INFO = "UserInfo.getAccountInfo";
    private static String USER_INFO_SET_ACCOUNT_INFO = "UserInfo.setAccountInfo";
    private static String MANDATORY_NODE_SET_PRODUCT_TYPE = "MandatoryNode.setProductType";
    private static String TIME_FORMAT = "Time.format";
    
    private static String STAT_IS_ENABLED = "StatLogger.isStatEnabled";
    private static String STAT_LOG_EVENT = "StatLogger.logEvent";
    private static String STAT_EVENT_ENDS = "StatLogger.eventEnds";
    private static String STAT_ADD_COUNT = "StatLogger.addCount";
    private static String STAT_ADD = "StatLogger.add";
    private static String STAT_CLICK_STREAM = "StatLogger.clickStream";
    private static String SYSTEM_GET_SERVER_PARAM = "System.getServerParam";
    private static String SYSTEM_SHOW_DSR_MSG_BOX = "System.showDsrMsgBox";
    private static String SYSTEM_DEL_PAGES = "System.delPages";

    private static String PAGE_ADD_GENERIC_MENU = "Page.addGenericMenu";
    private static String PAGE_REMOVE_GENERIC_MENU = "Page.removeGenericMenu";
    private static String UTILITY_CLEAR_LOCAL_DATA = "Uitility.clearLocalRelatedData";
    private static String UTILITY_EXTRACT_LOGIN_PAGE = "Uitility.extractLoginBrowserPage";
    protected static String PAGE_PRELOAD_TO_CACHE = "Page.preLoadPageToCache";
    
    private static String PURCHASE_GET_SUB_ID = "Purchase.getSubID";

    /**
     * Filter modes handed to SuggestionProvider: FILTER_FIRST_LINE for fields whose name ends in
     * "airportName" and FILTER_LAST_LINE for fields ending in "lastLine".
     */
    static int FILTER_FIRST_LINE = 1;
    static int FILTER_LAST_LINE = 2;

    /**
     * Page name used as the target of audio and DSR callbacks. It starts as an empty string rather
     * than null, so the equalsIgnoreCase page-change checks in the DSR branches can run before any
     * page has been recorded.
     */
    private String callerName = "";
    /**
     * Name of the script function onAudioEvent schedules; while it is still null, audio events
     * schedule nothing.
     */
    private String pendingText = null;
    /**
     * Engine that receives scheduleUpdate from both listener methods; it stays null until the
     * first audio, DSR or callback-registration call, and until then no callback is delivered.
     */
    private BrowserCore scriptCallback = null;    
    
    /**
     * Maps a DSR process id to the script function name onResult calls for it. The first DSR
     * branch that needs it creates it, and DSR_PREFETCH and DSR_REGISTER_CALLBACK empty it when a
     * different page registers.
     */
    private Hashtable callbackNames;
    
    /**
     * Dispatches one script call by name and returns the value the script sees. Every branch
     * assigns retVal. A branch whose arguments have the wrong types usually returns FALSE_VALUE,
     * and a name that matches nothing ends in super.call at the bottom. Arguments are read by
     * position, so the order in which scripts pass them must match each branch.
     */
    @Override
    public Object call(String functionName, Vector parameters, ScriptHost scriptHost) throws com.fenvovel.browsercore.script.fscript.ScriptException, org.json.me.JSONException {
        Object retVal = null;
        // These prefix checks come first, so any name starting with "TxNode" or "JSON" goes to the
        // superclass before the constants below are compared.
        if (functionName.startsWith("TxNode")) {
            retVal = super.call(functionName, parameters, scriptHost);

        } else if (functionName.startsWith("JSON")) {
            retVal = super.call(functionName, parameters, scriptHost);

        } else if (functionName.equals(SET_LIST_ITEM_ATTRIBUTE)) {
            Page page = scriptHost.getUi();
            // When the script host has a page this returns FALSE_VALUE after reading four
            // arguments and looking up the field. Without a page, retVal stays null.
            if (null != page) {
                String fieldName = (String) getArgument(parameters, 0);
                getArgument(parameters, 1);
                getArgument(parameters, 2);
                getArgument(parameters, 3);

                page.getComponent(fieldName);
                retVal = FALSE_VALUE;            		        		 
            }

        } else if (functionName.equalsIgnoreCase(SET_SHOW_ARROW)) {
            Page page = scriptHost.getUi();
            String scrollDirection = (String) getArgument(parameters, 0);
            // Only the exact string "true", in any case, shows the arrow; any other string hides
            // it. For example ("forward", "TRUE") turns on the forward arrow of the focused
            // ScrollableText.
            boolean showDownArrow = ((String) getArgument(parameters, 1)).equalsIgnoreCase("true");
            Model field = (Model) ((Container) page.getKey()).getFocused();
            // The arrow change applies only when the focused child of the page's key container is
            // a ScrollableText. A direction other than "back" or "forward" still repaints the
            // field and returns TRUE_VALUE.
            if ((null != field) && (field instanceof ScrollableText)) {
                ScrollableText txField = (ScrollableText)field;
                if (scrollDirection.equalsIgnoreCase("back")) {
                    txField.setShowBackArrow(showDownArrow);

                } else if (scrollDirection.equalsIgnoreCase("forward")) {
                    txField.setShowForwardArrow(showDownArrow);               			
                }

                field.repaint();

                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;
            }

        } else if (functionName.equals(SET_FIELD_FILTER)) {
            Page page = scriptHost.getUi();

            String fieldName = (String) getArgument(parameters, 0);
            // The suffix of the field name picks the provider. A name ending "airportName" gets
            // FILTER_FIRST_LINE, one ending "lastLine" gets FILTER_LAST_LINE, and any other name
            // gets a provider built from the data buffer alone.
            if (fieldName.endsWith("airportName")) {
                fieldName = (String) getArgument(parameters, 0);
                DataBuffer input = (DataBuffer) getArgument(parameters, 1);

                Widget fie = page.getComponent(fieldName);
                // The component's key object is cast to TextField here and to ListItemManager
                // below, so it has to be both for this branch to succeed.
                TextField tf = (TextField) fie.getKey();

                SuggestionProvider sugProvider = new SuggestionProvider(this, input, FILTER_FIRST_LINE, tf);

                ((ListItemManager)(fie).getKey()).setSuggestionProvider(sugProvider);
                retVal = TRUE_VALUE; 

            } else if(fieldName.endsWith("lastLine")) {
                fieldName = (String) getArgument(parameters, 0);
                DataBuffer input = (DataBuffer) getArgument(parameters, 1);

                Widget fie = page.getComponent(fieldName);
                TextField tf = (TextField) fie.getKey();

                SuggestionProvider sugProvider = new SuggestionProvider(this, input, FILTER_LAST_LINE, tf);

                ((ListItemManager) (fie).getKey()).setSuggestionProvider(sugProvider);
                retVal = TRUE_VALUE; 
            } else {
                DataBuffer input = (DataBuffer) getArgument(parameters, 1);
                Widget fie = page.getComponent(fieldName);

                SuggestionProvider sugProvider;
                // A buffer with no strings but with children is split: child 0 and child 1 go to
                // the two-buffer constructor. For example, a buffer with 0 strings and 2 children
                // takes that path, while a buffer holding 3 strings is passed whole.
                if ((input.getStringCount() == 0) && (input.getChildCount() != 0)) {
                    DataBuffer dbTotal = input.getChild(0);
                    DataBuffer dbDisp  = input.getChild(1);
                    sugProvider = new SuggestionProvider(this, dbTotal, dbDisp);
                } else {
                    sugProvider = new SuggestionProvider(this, input);
                }

                ((ListItemManager) (fie).getKey()).setSuggestionProvider(sugProvider);
                retVal = TRUE_VALUE;
            }

        } else if(functionName.equalsIgnoreCase(PLAY_AUDIO)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object paramObj0 = getArgument(parameters, 0);
            Object paramObj1 = getArgument(parameters, 1);

            // Argument 0 is the audio data and argument 1 is the script function to run on audio
            // events. The listener is registered before applyFull so that this playback's events
            // reach onAudioEvent, which uses pendingText, callerName and scriptCallback.
            if (paramObj0 instanceof DataBuffer && paramObj1 instanceof String) {
                DataBuffer data = (DataBuffer)paramObj0;
                pendingText = (String)paramObj1;
                callerName = page.getPageName();
                AudioSyncManager.getInstance().setListener(this);
                AudioSyncManager.getInstance().applyFull(data);

                scriptCallback = api;

                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;
            }

        } else if (functionName.equalsIgnoreCase(STOP_AUDIO)) {
            // Only the audio manager is cleared; pendingText, callerName and scriptCallback keep
            // their values.
            AudioSyncManager.getInstance().clear();
            retVal = TRUE_VALUE;

        } else if(functionName.equalsIgnoreCase(PREFETCH_AUDIO)) {
            Object paramObj0 = getArgument(parameters, 0);
            // Prefetch hands the data to the audio manager without registering a listener or a
            // callback name.
            if (paramObj0 instanceof DataBuffer) {
                DataBuffer data = (DataBuffer)paramObj0;
                AudioSyncManager.getInstance().prefetch(data);
                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;;
            }

        } else if(functionName.equalsIgnoreCase(PLAY_STATIC_AUDIO)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object paramObj0 = getArgument(parameters, 0);
            Object paramObj1 = getArgument(parameters, 1);

            // A Long argument 0 is treated as a static audio id and narrowed to int (for example
            // 5L becomes 5), while a DataBuffer argument 0 is played as a list of ids. Both paths
            // take the callback name from argument 1.
            if (paramObj0 instanceof Long && paramObj1 instanceof String) {
                Long id = (Long)paramObj0;
                pendingText = (String)paramObj1;
                callerName = page.getPageName();
                AudioSyncManager.getInstance().setListener(this);
                AudioSyncManager.getInstance().playStaticAudio((int)id.longValue());

                scriptCallback = api;
                retVal = TRUE_VALUE;

            } else if (paramObj0 instanceof DataBuffer && paramObj1 instanceof String) {
                DataBuffer data = (DataBuffer)paramObj0;
                pendingText = (String)paramObj1;
                callerName = page.getPageName();
                AudioSyncManager.getInstance().setListener(this);
                AudioSyncManager.getInstance().playIds(data);

                scriptCallback = api;

                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;;
            }

        } else if (functionName.equalsIgnoreCase(PLAY_SPEC_NODE)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object orderObj = getArgument(parameters, 0);
            Object stateObj = getArgument(parameters, 1);
            Object dataObj  = getArgument(parameters, 2);
            Object callbackObj = getArgument(parameters, 3);
            // All four arguments must have the expected types; otherwise nothing is played and
            // FALSE_VALUE is returned. Order and state arrive as Long and are narrowed to int.
            if (orderObj instanceof Long && stateObj instanceof Long && dataObj instanceof DataBuffer 
            		                     && callbackObj instanceof String) {
                int order = (int)((Long)orderObj).longValue();
                int state = (int)((Long)stateObj).longValue();

                pendingText = (String)callbackObj;
                callerName = page.getPageName();
                AudioSyncManager.getInstance().setListener(this);
                AudioSyncManager.getInstance().playSpecNode(order, state, (DataBuffer)dataObj);

                scriptCallback = api;
                retVal = TRUE_VALUE;
                
            } else {
                retVal = FALSE_VALUE;
            }

        } else if (functionName.equalsIgnoreCase(PLAY_MULTI_SPEC_NODE)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object orderObj = getArgument(parameters, 0);
            Object stateObj = getArgument(parameters, 1);
            Object dataObj  = getArgument(parameters, 2);
            Object dataObj2  = getArgument(parameters, 3);
            Object dataObj3  = getArgument(parameters, 4);
            Object callbackObj = getArgument(parameters, 5);
            // Same pattern as Handset.playSpecNode, but it takes three data buffers and moves the
            // callback name to argument 5.
            if (orderObj instanceof Long && stateObj instanceof Long 
                 && dataObj instanceof DataBuffer && dataObj2 instanceof DataBuffer 
                 && dataObj3 instanceof DataBuffer && callbackObj instanceof String) {

                int order = (int)((Long)orderObj).longValue();
                int state = (int)((Long)stateObj).longValue();

                pendingText = (String)callbackObj;
                callerName = page.getPageName();
                AudioSyncManager.getInstance().setListener(this);
                AudioSyncManager.getInstance().applyBatch(order, state, (DataBuffer)dataObj, (DataBuffer) dataObj2, (DataBuffer) dataObj3);

                scriptCallback = api;
                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;
            }

        } else if (functionName.equalsIgnoreCase(GET_DEVICE_ID)) {
            String deviceId = BaseApplication.getInstance().getDeviceId();
            // A null, empty or whitespace-only id is stored as an empty string. The id is not
            // returned: it is written to the server proxy under the byte pair 3, 0, and the script
            // gets TRUE_VALUE.
            if (null == deviceId || deviceId.trim().length() == 0) {
                deviceId = "";
            }

            BaseApplication.getInstance().getServerProxy().putValue((byte) 3, (byte) 0, deviceId);
            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(DSR_PREFETCH)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object processIdObj = getArgument(parameters, 0);
            Object timeout1Obj = getArgument(parameters, 1);
            Object timeout2Obj = getArgument(parameters, 2);
            Object callbackObj = getArgument(parameters, 3);
            if (processIdObj instanceof String && timeout1Obj instanceof Long && timeout2Obj instanceof Long && callbackObj instanceof String) {
    			// When a different page prefetches, the callback map is emptied first, so
    			// callbacks registered by the previous page no longer fire.
    			if (!callerName.equalsIgnoreCase(page.getPageName()) && callbackNames != null) {
    				callbackNames.clear();
    			}
    			
                String processId = (String)processIdObj;
                long timeout1 = ((Long)timeout1Obj).longValue();
                long timeout2 = ((Long)timeout2Obj).longValue();

                DsrManager.getInstance().setListener(this);

                if (callbackNames == null) {
                	callbackNames = new Hashtable();
                }
                // The callback name is recorded before prefetch starts, so a result for this
                // process id can find it in onResult.
                callbackNames.put(processId, callbackObj);

                DsrManager.getInstance().prefetch(processId, timeout1, timeout2);

                callerName = page.getPageName();
                scriptCallback = api;
                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;;
            }

        } else if (functionName.equalsIgnoreCase(DSR_START)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object processIdObj = getArgument(parameters, 0);
            Object timeoutObj = getArgument(parameters, 1);
            Object responseTimeoutObj = getArgument(parameters, 2);
            Object callbackObj = getArgument(parameters, 3);
            String processId;
            long timeout, responseTimeout;
            String callback;
            // Unlike the other DSR branches, malformed arguments do not return FALSE_VALUE. They
            // fall back to process "6", callback "CallBack_DSR_FIRST" and timeouts of 60000 and
            // 20000, and the branch returns TRUE_VALUE.
            if (processIdObj instanceof String && timeoutObj instanceof Long && responseTimeoutObj instanceof Long && callbackObj instanceof String) {
            	processId = (String)processIdObj;
            	timeout = ((Long)timeoutObj).longValue();
            	responseTimeout = ((Long)responseTimeoutObj).longValue();
            	callback = (String)callbackObj;
            } else {//Default.
            	processId = "6";
            	callback = "CallBack_DSR_FIRST";
            	timeout = 60000;
            	responseTimeout = 20000;
            }
            
            DsrManager.getInstance().setListener(this);

            if (callbackNames == null) {
            	callbackNames = new Hashtable();
            }
            // This branch does not empty the map on a page change, so entries from an earlier page
            // survive next to this one.
            callbackNames.put(processId, callback);

            DsrManager.getInstance().start(processId, timeout, responseTimeout, false);

            callerName = page.getPageName();
            scriptCallback = api;
            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(DSR_STOP)) {
            // Stop and manual record end only forward to the DSR manager; the callback map and
            // recorded page are left unchanged.
            DsrManager.getInstance().stop();
            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(DSR_MANUAL_RECORD_END)) {
            DsrManager.getInstance().manualRecordEnd();
            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(DSR_SET_ADDRESS)) {
            Object paramObj0 = getArgument(parameters, 0);
            if (paramObj0 instanceof DataBuffer) {
                DataBuffer data = (DataBuffer)paramObj0;
                DsrManager.getInstance().setAddress(data);
                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;;
            }

        } else if (functionName.equalsIgnoreCase(DSR_REGISTER_CALLBACK)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object processIdObj = getArgument(parameters, 0);
            Object callbackObj = getArgument(parameters, 1);
            // Only records the process-id-to-callback mapping and the page; no recognition is
            // started. It empties the map on a page change in the same way as DSR.prefetch.
            if (processIdObj instanceof String && callbackObj instanceof String) {
                if (!callerName.equalsIgnoreCase(page.getPageName()) && callbackNames != null) {
                    callbackNames.clear();
                }

                DsrManager.getInstance().setListener(this);

                String processId = (String)processIdObj;
                String callback = (String)callbackObj;
                if (callbackNames == null) {
                    callbackNames = new Hashtable();
                }
                callbackNames.put(processId, callback);

                callerName = page.getPageName();
                scriptCallback = api;
                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;;
            }

        } else if (functionName.equalsIgnoreCase(SYSTEM_INVOKE_WHEN_TIMEOUT)) {
            BrowserCore api = scriptHost.getEngine();
            Page page = scriptHost.getUi();
            Object timeoutObj = getArgument(parameters, 0);
            Object callbackObj = getArgument(parameters, 1);

            // The page is recorded even when the arguments are malformed, and the branch returns
            // TRUE_VALUE in every case.
            callerName = page.getPageName();

            if (timeoutObj instanceof Long && callbackObj instanceof String) {
                Long timeout = (Long)timeoutObj;
                String callback = (String)callbackObj;
                // The timeout is narrowed to int and the callback runs on a new thread, so call
                // returns without waiting for it.
                DelayedCallback delayedCallback = new DelayedCallback(this, (int)timeout.longValue(), callback, api, callerName);
                new Thread(delayedCallback).start();
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(LOGIN_GET_PTN)) {
            DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
            retVal = dbResult;

            // The result buffer holds one string, the handset's phone number.
            dbResult.writeString(BaseApplication.getInstance().getHandset().getPhoneNumber());

        } else if (functionName.equalsIgnoreCase(LOGIN_GET_EMAIL)) {
            DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
            retVal = dbResult;

            BaseApplication.getInstance();

            String email = null;

            // The buffer receives one string entry whose value is null.
            dbResult.writeString(email);

        } else if (functionName.equalsIgnoreCase(LOGIN_STORE_PTN)) {
            Page page = scriptHost.getUi();
            Object ptn = getArgument(parameters, 0);

            callerName = page.getPageName();

            final LookupStore store = BaseApplication.getInstance().getServerProxy();

            // Argument 0 is stored under byte pair 0, 0 only when it is a String. The optional
            // argument 1 is read through a size check, so scripts may omit it, and it is stored
            // under 0, 6 when it is a String.
            if (ptn instanceof String) {
            		store.putValue((byte) 0, (byte) 0, (String) ptn);
            }

            if (parameters.size() > 1) {
                Object deviceId = parameters.elementAt(1);

                if (deviceId instanceof String) {
                    store.putValue((byte) 0, (byte) 6, (String) deviceId);
                }
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(USER_INFO_STORE)) {
            Page page = scriptHost.getUi();
            Object key = getArgument(parameters, 0);
            Object value = getArgument(parameters, 1);

            callerName = page.getPageName();

            if (key instanceof String && value instanceof String) {
                final LookupStore store = BaseApplication.getInstance().getServerProxy();
                // Key names are compared without case. PTN, USERID, PIN and EQPIN go to byte pairs
                // 0,0 / 0,2 / 0,1 / 0,3, so ("pin", "1234") lands in 0,1. PRODUCTCODE is saved on
                // the address record instead.
                if (((String) key).equalsIgnoreCase("PTN")) {
                	store.putValue((byte) 0, (byte) 0, (String) value);
                } else if (((String) key).equalsIgnoreCase("USERID")) {
                	store.putValue((byte) 0, (byte) 2, (String) value);
                } else if (((String) key).equalsIgnoreCase("PIN")) {
                	store.putValue((byte) 0, (byte) 1, (String) value);
                } else if (((String) key).equalsIgnoreCase("EQPIN")) {
                	store.putValue((byte) 0, (byte) 3, (String) value);
                } else if (((String) key).equalsIgnoreCase("PRODUCTCODE")) {
                    //save product code into address.
                    AccountInfo address = ServerProxyRegistry.getInstance().getAddress();
                    address.setProductCode((String)value);
                    address.save();
                }

                // The account is flushed for any String key and value pair, including keys that
                // matched none of the names above.
                ServerProxyRegistry.getInstance().getAccount().flush();

            }
            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(PREFERENCE_GET_VALUE)) {
            Page page = scriptHost.getUi();
            Object key = getArgument(parameters, 0);

            callerName = page.getPageName();

            DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
            retVal = dbResult;

            // A Long key yields a buffer holding one long (the item value) followed by one string
            // (the item text). Any other key type returns an empty buffer.
            if (key instanceof Long) {
                int traffic_key = (int)((Long)key).longValue();

                dbResult.writeLong((long) ServerProxyRegistry.getInstance().getTraffic().getItemValue(traffic_key));
                dbResult.writeString(ServerProxyRegistry.getInstance().getTraffic().getItemText(traffic_key));

            }

        } else if (functionName.equalsIgnoreCase(PREFERENCE_SET_VALUE)) {
            Page page = scriptHost.getUi();
            Object key = getArgument(parameters, 0);
            Object value = getArgument(parameters, 1);

            callerName = page.getPageName();

            BaseApplication.getInstance().getDataFactory().getBuffer();

            // A Long value sets the item's number and a String value sets its text. Nothing is
            // persisted until Preference.savePreference calls save.
            if (key instanceof Long && value instanceof Long) {
                int traffic_key = (int)((Long)key).longValue();
                int traffic_value = (int)((Long)value).longValue();;

                ServerProxyRegistry.getInstance().getTraffic().setItemValue(traffic_key, traffic_value);

            } else if (key instanceof Long && value instanceof String) {
                int traffic_key = (int)((Long)key).longValue();
                String traffic_value = (String)value;

                ServerProxyRegistry.getInstance().getTraffic().setItemText(traffic_key, traffic_value);

            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(PREFERENCE_SAVE)) {

            ServerProxyRegistry.getInstance().getTraffic().save();

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(FAVORITE_GET_ADDRESSES)) {
            // Favorites are read with loadRecentSuggestions, while RecentPlaces.getAddresses below
            // uses loadSuggestions.
            retVal = SearchSuggestions.getInstance().loadRecentSuggestions();

        } else if (functionName.equalsIgnoreCase(FAVORITE_SAVE_ADDRESS)) {
            Object value0 = getArgument(parameters, 0);
            BaseApplication.getInstance().getDataFactory().getBuffer();

            if (value0 instanceof DataBuffer) {
                DataBuffer dbVal0 = (DataBuffer) value0;
                SearchSuggestions.getInstance().saveFavoriteAddress(dbVal0);
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(RECENT_PLACES_GET_ADDRESSES)) {
            retVal = SearchSuggestions.getInstance().loadSuggestions();
            
        } else if (functionName.equalsIgnoreCase(RECENT_PLACES_MODIFY_ADDRESS)) {
            Object value0 = getArgument(parameters, 0);
            BaseApplication.getInstance().getDataFactory().getBuffer();

            if (value0 instanceof DataBuffer) {
            	DataBuffer dbVal0 = (DataBuffer) value0;
                SearchSuggestions.getInstance().modifyRecentAddress(dbVal0);
            }

            retVal = TRUE_VALUE;
            
        } else if (functionName.equalsIgnoreCase(RECENT_PLACES_SAVE_ADDRESS)) {
            Object value0 = getArgument(parameters, 0);
            if (value0 instanceof DataBuffer) {
                DataBuffer dbVal0 = (DataBuffer) value0;
                SearchSuggestions.getInstance().saveRecentAddress(dbVal0);
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(AC_GET_STOP_BY_DETAIL_LINE)) {
            Object value0 = getArgument(parameters, 0);

            retVal = null;
            if (value0 instanceof String) {
                retVal = SearchSuggestions.getInstance().getStopByDetailLine((String) value0);
            }

            // The script always receives a buffer: when argument 0 is not a String or no stop is
            // found, an empty buffer replaces null.
            if (null == retVal) {
                retVal = BaseApplication.getInstance().getDataFactory().getBuffer();
            }

        } else if (functionName.equalsIgnoreCase(CELL_IS_COVERAGE)) {
            // TRUE_VALUE when preferences are not configured or are locked; FALSE_VALUE only when
            // they are configured and unlocked.
            if (!BaseApplication.getInstance().getPreferences().isConfigured() ||
                 BaseApplication.getInstance().getPreferences().isLocked()) {

                retVal = TRUE_VALUE;
            } else {
                retVal = FALSE_VALUE;
            }

        } else if (functionName.equalsIgnoreCase(STARTUP_GET_FLAG_INFOS)) {
            DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
            // The buffer holds strings in a fixed order that scripts read by position: flagged
            // "1"/"0", an empty string, the favorite count, first name, last name, app version,
            // setting text, tutorial "1"/"0", the server version label, the client version label
            // and, when present, the product code. Its length is therefore 10 or 11 strings.
            retVal = dbResult;

            String firstname, lastname;
            // Traffic items 25 and 26 are read only while the formatter is enabled; otherwise, or
            // when an item is null, an empty string is written.
            if (DisplayNameFormatter.isEnabled()) {	
                firstname = ServerProxyRegistry.getInstance().getTraffic().getItemText(25);
                if (null == firstname) {
                    firstname = "";
                }

                lastname  = ServerProxyRegistry.getInstance().getTraffic().getItemText(26);
                if (null == lastname) {
                    lastname = "";
                }
            } else {
            	firstname = "";
            	lastname = "";
            }

            dbResult.writeString(ServerProxyRegistry.getInstance().getFavorites().flagged ? "1" : "0");
            dbResult.writeString("");

            // The two counts are added as ints before being turned into text; a primary count of 2
            // and a secondary count of 3 give "5".
            dbResult.writeString("" + (ServerProxyRegistry.getInstance().getFavorites().primaryCount + ServerProxyRegistry.getInstance().getFavorites().secondaryCount));
            dbResult.writeString(firstname);
            dbResult.writeString(lastname);
            dbResult.writeString(ServerProxyRegistry.getInstance().getFavorites().appVersion);
            String ftuSetting = ServerProxyRegistry.getInstance().getFavorites().ftuSetting;
            if (null == ftuSetting) {
                ftuSetting = "";
            }
            dbResult.writeString(ftuSetting);

            boolean tutorialViewed = false;
            byte[] data = ServerProxyRegistry.getInstance().getPoi().store.get(new Integer(200003));
            if (null != data) {
                // Only a stored value of exactly one byte equal to 1 counts as viewed. A missing
                // entry or any other content gives "0".
                if (data.length == 1 && data[0] == 1) {
                    tutorialViewed = true;
                }
            }
            dbResult.writeString(tutorialViewed ? "1" : "0");

            // server app version
            StringBuffer serverAppVer = new StringBuffer();
            // With major version 3 and minor version 1 this yields "Server App Version:3.1".
            serverAppVer.append("Server App Version:").append(ServerProxyRegistry.getInstance().getFavorites().getMajorVersion()).append(".").append(ServerProxyRegistry.getInstance().getFavorites().getMinorVersion());
            dbResult.writeString(serverAppVer.toString());
            
            // client app version
			AppSettings.getInstance();
			StringBuffer buffer = new StringBuffer();
			buffer.append("Client App Version:").append("6.2.01.").append(AppSettings.getInstance().title.trim());
			dbResult.writeString(buffer.toString());
            
            //Product code.
            if (ServerProxyRegistry.getInstance().getFavorites().productCode != null) {
            	dbResult.writeString(ServerProxyRegistry.getInstance().getFavorites().productCode);
            }
            
        } else if (functionName.equalsIgnoreCase(STARTUP_SET_APP_VERSION)) {
            Object value0 = getArgument(parameters, 0);
            if (value0 instanceof String) {
            	UserAccountCache cache = ServerProxyRegistry.getInstance().getFavorites(); 
            	String version = (String) value0;
            	// The version is kept in the cache field and also stored under key 600007 as bytes
            	// in the platform default charset, and then the cache is saved.
            	if (null != version) {
            		cache.appVersion = version;
                	cache.store.put(new Integer(600007), version.getBytes());
                    cache.save();
                }
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(ACCOUNT_IS_TN_MAPS)) {
            AppSettings.getInstance();
            BaseApplication.getInstance();
            if (!BaseApplication.isTnMaps()) {
                retVal = FALSE_VALUE;
            } else {
                retVal = TRUE_VALUE;
            }

        } else if (functionName.equalsIgnoreCase(IS_PLAYING_AUDIO)) {
            // This asks the application's audio player directly, not AudioSyncManager, whether
            // playback is in progress.
            if(BaseApplication.getInstance().getAudioPlayer().isPlaying()) {
                retVal = TRUE_VALUE;
            } else {
                retVal = FALSE_VALUE;
            }

        } else if (functionName.equalsIgnoreCase(CLEAR_CURRENT_RESOURCE)) {
            releaseResources();

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(ADDRESS_GET_HOME_AND_OFFICE)) {
            DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
            retVal = dbResult;

            Stop home = ServerProxyRegistry.getInstance().getWeather().getHome();
            // Only one address is returned, and home takes priority. A set home yields (0, "Home",
            // stop child); otherwise a set office yields (1, "Office", stop child); with neither
            // set the buffer is empty. The codes 0 and 1 match those read by the setter below.
            if (null != home) {
                dbResult.writeLong(0L);//home
                dbResult.writeString("Home");
                DataBuffer dbData = BaseApplication.getInstance().getDataFactory().getBuffer();
                home.loadFromData(dbData);

                dbResult.appendChild(dbData);

            } else {
                Stop office = ServerProxyRegistry.getInstance().getWeather().getOffice();
                if (null != office) {
                    dbResult.writeLong(1L);//office
                    dbResult.writeString("Office");
                    DataBuffer dbData = BaseApplication.getInstance().getDataFactory().getBuffer();
                    office.loadFromData(dbData);

                    dbResult.appendChild(dbData);
                }

            }
        } else if (functionName.equalsIgnoreCase(ADDRESS_SET_HOME_AND_OFFICE)) {
            Object value0 = getArgument(parameters, 0);
            BaseApplication.getInstance().getDataFactory().getBuffer();

            if (value0 instanceof DataBuffer) {
                DataBuffer dbVal0 = (DataBuffer) value0;
                // The stop is built from child 0 before the code is checked, including for code 2,
                // which does not use it.
                Stop stop = BaseApplication.getInstance().getStopFactory().createStop(dbVal0.getChild(0));
                // Code 0 sets home and clears office, code 1 does the reverse, and both mark the
                // record changed. Code 2 clears both without calling setChanged. Any other code
                // changes nothing.
                if (dbVal0.readLong(0) == 0) {//home
                    ServerProxyRegistry.getInstance().getWeather().setHome(stop);
                    ServerProxyRegistry.getInstance().getWeather().setOffice(null);
                    ServerProxyRegistry.getInstance().getWeather().setChanged(true);
                    
                } else if (dbVal0.readLong(0) == 1) {//office
                    ServerProxyRegistry.getInstance().getWeather().setOffice(stop);
                    ServerProxyRegistry.getInstance().getWeather().setHome(null);
                    ServerProxyRegistry.getInstance().getWeather().setChanged(true);
                    
                } else if (dbVal0.readLong(0) == 2) {//clear
                    ServerProxyRegistry.getInstance().getWeather().setOffice(null);
                    ServerProxyRegistry.getInstance().getWeather().setHome(null);
                }

            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(GPS_GET_LAST_KNOWN_LOCATION)) {
            boolean supportStalebit = true;
            Object item = null;
            // An optional String argument 0 enables stale fixes only when it equals "true" in any
            // case. A missing or non-String argument keeps the default of true.
            if (parameters.size() > 0) {
                item = parameters.elementAt(0);
                if (item instanceof String) {
                    String support_staleBit = (String)item;
                    supportStalebit = "true".equalsIgnoreCase(support_staleBit);
                }
            }

            DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();

            LocationFix nonNativegpsInfo = BaseApplication.getInstance().getLocationClient().getLocationOrDefault(supportStalebit);

            // With a position the buffer gets seven longs: timestamp, latitude, longitude,
            // altitude, heading, a 0, then accuracy, each cast to long. Without one the buffer is
            // returned empty.
            if(nonNativegpsInfo != null && nonNativegpsInfo.getPosition() != null) {
                GpsData gpsInfoInterface = nonNativegpsInfo.getPosition();
                dbResult.writeLong(gpsInfoInterface.getTimestamp());
                // GpsData's getters for these fields, as GpsFix2.copyFrom copies them.
                dbResult.writeLong((long) gpsInfoInterface.getLatitude());
                dbResult.writeLong((long) gpsInfoInterface.getLongitude());
                dbResult.writeLong((long) gpsInfoInterface.getAltitude());
                dbResult.writeLong((long) gpsInfoInterface.getHeading());
                dbResult.writeLong(0L);
                dbResult.writeLong((long) gpsInfoInterface.getAccuracy());
                
            }
            retVal = dbResult;
            
        } else if (functionName.equalsIgnoreCase(PREFERENCE_IS_CHANGE_LOCALE)) {
            // The flag is read once: a true value is reset to false here, so the next call returns
            // FALSE_VALUE until the flag is set again.
            if (ResourceManager.getInstance().updating) {
                ResourceManager.getInstance().updating = false;
                retVal = TRUE_VALUE;

            } else {
                retVal = FALSE_VALUE;
            }

        } else if(functionName.equalsIgnoreCase(STARTUP_GET_NEAR_CITIES)) {
            retVal = getNearCities();

        } else if (functionName.equalsIgnoreCase(NAVIGATION_SET_AUTO_BACK_FLAG)) {
            Page page = scriptHost.getUi();
            Object actionTypeObj = getArgument(parameters, 0);

            callerName = page.getPageName();

            // An action type of 1 sets the flag and any other Long clears it. A non-Long argument
            // leaves the flag as it was.
            if (actionTypeObj instanceof Long) {
                Long actionType = (Long)actionTypeObj;
                MovingMapModel.pendingRouteFlowDisplay = false;
                if (actionType.longValue() == 1) {
                    MovingMapModel.pendingRouteFlowDisplay = true;
                }
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(SYSTEM_LOG)) {
            Page page = scriptHost.getUi();
            Object msgObj = getArgument(parameters, 0);

            callerName = page.getPageName();

            if (msgObj instanceof String) {
                String msg = (String)msgObj;
                DsrLogger.getInstance().log(msg);
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equals(SYSTEM_SHOW_DSR_MSG_BOX)) {
            // Matched case-sensitively; it has no effect beyond returning TRUE_VALUE.
            retVal = TRUE_VALUE;
            
        } else if (functionName.equalsIgnoreCase(USER_INFO_GET_ACCOUNT_INFO)) {
            DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
            retVal = dbResult;
            int address_style = ServerProxyRegistry.getInstance().getAddress().getAddressStyle();
            String last_known_node = ServerProxyRegistry.getInstance().getAddress().getLastKnownNode();
            AccountInfo address = ServerProxyRegistry.getInstance().getAddress();
            // 1000 is returned when the address has no store or no entry under key 20004. A stored
            // entry is parsed as decimal text, so the bytes "250" give 250, and non-numeric text
            // throws NumberFormatException out of call.
            int last_known_window = 1000;
            if(address.store != null) {
                byte[] window_bytes = address.store.get(new Integer(20004));
                if(window_bytes != null) {
                    last_known_window = Integer.parseInt(new String(window_bytes));
                }
            }

            if(null == last_known_node) {
                last_known_node = "";
            }
            // The layout written here (one string, then two longs) is the same layout
            // USER_INFO_SET_ACCOUNT_INFO reads.
            dbResult.writeString(last_known_node);
            dbResult.writeLong((long)address_style);
            dbResult.writeLong((long)last_known_window);

        } else if (functionName.equalsIgnoreCase(USER_INFO_SET_ACCOUNT_INFO)) {
            Object value0 = getArgument(parameters, 0);
            if (value0 instanceof DataBuffer) {
                DataBuffer dbVal0 = (DataBuffer) value0;
                // Strings and longs are indexed separately, so string 0 is the node, long 0 is the
                // style and long 1 is the window. For example, strings ["n"] with longs [2, 500]
                // store style 2 and window 500.
                String last_known_node = dbVal0.readString(0);
                int address_spec = (int)dbVal0.readLong(0);
                int last_known_window = (int)dbVal0.readLong(1);
                ServerProxyRegistry.getInstance().getAddress().setLastKnownNode(last_known_node);
                ServerProxyRegistry.getInstance().getAddress().setAddressStyle(address_spec);
                ServerProxyRegistry.getInstance().getAddress().setLastKnownWindow(last_known_window);            
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(TIME_FORMAT)) {
            String format = (String)getArgument(parameters, 0);
            long t = ((Long)getArgument(parameters, 1)).longValue();
            // Any negative time means now, so (format, -1) formats the current time.
            if(t < 0 ) {
                t = System.currentTimeMillis();
            }
            retVal = BaseApplication.getInstance().formatName(format, t);
            
        } else if (functionName.equalsIgnoreCase(STAT_IS_ENABLED)) {
        	Long id = (Long)getArgument(parameters, 0);
        	// Reports whether the stat id is registered with the shared container.
        	if (StatHolder.instance.hasStat((int)id.longValue())) {
        		retVal = TRUE_VALUE;
        	} else {
        		retVal = FALSE_VALUE;
        	}
			
		} else if (functionName.equalsIgnoreCase(STAT_LOG_EVENT)) {
			// Stat logging is split into helpers: logEvent starts a new stat, eventEnds closes the
			// active one, and add updates the active one without closing it.
			retVal = isNumberString(parameters);
			
		} else if (functionName.equalsIgnoreCase(STAT_EVENT_ENDS)) {
			retVal = getJsonInt(parameters);
			
		} else if (functionName.equalsIgnoreCase(STAT_ADD_COUNT)) {
			Long id = (Long)getArgument(parameters, 0);
			StatContainer container = StatHolder.instance;
			// The count is added only for a registered id, and TRUE_VALUE is returned either way.
			if (container.hasStat((int)id.longValue())) {
				container.addCount((int)id.longValue());
			}
			retVal = TRUE_VALUE;
			
		} else if (functionName.equalsIgnoreCase(STAT_ADD)) {
			retVal = addStatValues(parameters);
			
		} else if (functionName.equalsIgnoreCase(STAT_CLICK_STREAM)) {
			StatContainer container = StatHolder.instance;
			// For a registered id 741, any active stat with that id is ended and a new one is
			// created and logged, so each call starts a fresh event.
			if (container.hasStat(741)) {
				Stat stat = container.getStat(741);
				if (stat != null) {
					container.endEvent(stat);
				}
				Stat newStat = container.getFactory().createStat(741);
				container.logEvent(newStat);
			}
			retVal = TRUE_VALUE;
			
		} else if (functionName.equalsIgnoreCase(SYSTEM_GET_SERVER_PARAM)) {
			String href = (String)getArgument(parameters, 0);
        	DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
        	retVal = dbResult;
        	// The buffer holds one string, the route store's lookup result for argument 0.
        	dbResult.writeString(ServerProxyRegistry.getInstance().getRoute().lookup(href));
			
        } else if (functionName.equalsIgnoreCase(MANDATORY_NODE_SET_PRODUCT_TYPE)) {
			// For SPCS.
            if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)) {
                String productType = (String)getArgument(parameters, 0);
                LookupStore store = BaseApplication.getInstance().getServerProxy();
                String oldProductType = store.getValue((byte) 1, (byte) 6);
                if (null != productType && !productType.equalsIgnoreCase(oldProductType)) {//Change product type
                	store.putValue((byte) 1, (byte) 6, productType);
                	ServerProxyRegistry.getInstance().getTraffic().setSynced(false);
            		// The id is chosen in two steps. The first ternary picks 119000009 or
            		// 119000010, and the second overrides with 119000008 on its own match. An
            		// unmatched type therefore ends at 119000010.
            		int id = "SN_lite".equalsIgnoreCase(productType) ? 119000009 : 119000010;
            		id = "SN_bundle".equalsIgnoreCase(productType) ? 119000008 : id;
                    ResourceManager.getInstance();
                    byte[] coreData = ResourceManager.loadBytes(id);
                    ResourceManager.getInstance().applyServerTree(coreData);
                    refreshLocale();
                }
                
                retVal = TRUE_VALUE;
                
            } else if ("Boost".equalsIgnoreCase(AppSettings.getInstance().region)) {//Boost
            	// For Boost.
                String productType = (String)getArgument(parameters, 0);
                LookupStore store = BaseApplication.getInstance().getServerProxy();
                String oldProductType = store.getValue((byte) 1, (byte) 6);
                if (null != productType && !productType.equalsIgnoreCase(oldProductType)) {//Change product type
                	store.putValue((byte) 1, (byte) 6, productType);
                	ServerProxyRegistry.getInstance().getTraffic().setSynced(false);
            		int id = "TN_lite".equalsIgnoreCase(productType) ? 119000009 : 119000010;
            		id = "TN_bundle".equalsIgnoreCase(productType) ? 119000008 : id;
                    ResourceManager.getInstance();
                    byte[] coreData = ResourceManager.loadBytes(id);
                    ResourceManager.getInstance().applyServerTree(coreData);
                    refreshLocale();
                }
                
                retVal = TRUE_VALUE;
         
            } else if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
	            //For TMO.
	            String productType = (String)getArgument(parameters, 0);
	            LookupStore store = BaseApplication.getInstance().getServerProxy();
	            String oldProductType = store.getValue((byte) 1, (byte) 6);
	            if (null != productType && !productType.equalsIgnoreCase(oldProductType)) {//Change product type
	            	store.putValue((byte) 1, (byte) 6, productType);
	            	// In this branch only one type string is checked: a match gives 119000010 and
	            	// anything else 119000009.
	            	int id = "TMO_prem".equalsIgnoreCase(productType) ? 119000010 : 119000009;
	            	ResourceManager.getInstance();
					byte[] coreData = ResourceManager.loadBytes(id);
	                ResourceManager.getInstance().applyServerTree(coreData);
	                refreshLocale();
	            }
	            
	            retVal = TRUE_VALUE;
           
            } else if ("USCC".equalsIgnoreCase(AppSettings.getInstance().region)) {
                //For USCC
                String productType = (String)getArgument(parameters, 0);
                LookupStore store = BaseApplication.getInstance().getServerProxy();
                String oldProductType = store.getValue((byte) 1, (byte) 6);
                if (null != productType && !productType.equalsIgnoreCase(oldProductType)) {//Change product type
                	store.putValue((byte) 1, (byte) 6, productType);
                	// Here a match gives 119000009 and anything else 119000010, and traffic is not
                	// marked unsynced.
                	int id = "UN_MAPS".equalsIgnoreCase(productType) ? 119000009 : 119000010;
                	ResourceManager.getInstance();
					byte[] coreData = ResourceManager.loadBytes(id);
					ResourceManager.getInstance().applyServerTree(coreData);
	                refreshLocale();
                }
                
                retVal = TRUE_VALUE;
                
            } else {
                retVal = TRUE_VALUE;
            }
         
        } else if (functionName.equalsIgnoreCase(PAGE_ADD_GENERIC_MENU)) {
            Page page = scriptHost.getUi();
            Object menuTypeObj = getArgument(parameters, 0);
            if (menuTypeObj instanceof Long) {
                Long menuType = (Long)menuTypeObj;
               
                // The menu type is used as a bit mask, and adding a menu clears those bits in
                // pageIndex. With pageIndex 7 and menu type 2, pageIndex becomes 5.
                page.pageIndex &= ~(int)menuType.longValue();
                ((ScrollableText) ((FrameNode) page).getContentFrame()).addGenericMenu((int)menuType.longValue());
            
            }

            retVal = TRUE_VALUE;

        } else if (functionName.equalsIgnoreCase(PAGE_REMOVE_GENERIC_MENU)) {
            Page page = scriptHost.getUi();
            Object menuTypeObj = getArgument(parameters, 0);
            if (menuTypeObj instanceof Long) {
                Long menuType = (Long)menuTypeObj;
               
                // Removing sets the same bits again, so with pageIndex 5 and menu type 2 it
                // returns to 7. The page must be a FrameNode whose content frame is a
                // ScrollableText.
                page.pageIndex |= (int)menuType.longValue();
                ((ScrollableText) ((FrameNode) page).getContentFrame()).removeGenericMenu((int)menuType.longValue());
            }

            retVal = TRUE_VALUE;

		} else if (functionName.equalsIgnoreCase(UTILITY_CLEAR_LOCAL_DATA)) {
			retVal = clearLocalData();

		} else if (functionName.equalsIgnoreCase(SYSTEM_DEL_PAGES)) {
            BrowserView pageUi = scriptHost.getEnvironment();
            retVal = deletePages(parameters, pageUi);

		} else if(functionName.equalsIgnoreCase(UTILITY_EXTRACT_LOGIN_PAGE)) {
            // This blocks the script's calling thread for up to 8 seconds while waiting on the
            // loader state.
            retVal = pauseBriefly();
            
        } else if (functionName.equalsIgnoreCase(PAGE_PRELOAD_TO_CACHE)) {
			BrowserCore api = scriptHost.getEngine();
			Object processIdObj = getArgument(parameters, 0);

			// Argument 0 is cast to String and passed to the engine's showMessage.
			api.showMessage((String) processIdObj);
			retVal = TRUE_VALUE;

		} else if (functionName.equalsIgnoreCase(PURCHASE_GET_SUB_ID)) {
			String subId = BaseApplication.getInstance().getSubscriberId();
			// Same handling as the device id: a blank id is stored as an empty string, here under
			// byte pair 3, 1.
			if (null == subId || subId.trim().length() == 0) {
				subId = "";
			}
			BaseApplication.getInstance().getServerProxy().putValue((byte) 3, (byte) 1, subId);
			retVal = TRUE_VALUE;

		} else {
            retVal = super.call(functionName, parameters, scriptHost);
        }

        return retVal;
    }

    /**
     * Opens a page showing argument 0 with an "OK" label and returns TRUE_VALUE once openPage
     * returns.
     */
    @Override
    protected final Object showAlert(Vector parameters, BrowserView pageUi) throws com.fenvovel.browsercore.script.fscript.ScriptException {
        String msg = (String)getArgument(parameters, 0);
        pageUi.openPage(null, msg, "OK", null, 0, null, null);
        return TRUE_VALUE;
    }

    /**
     * Status and result are not passed on. The script function in pendingText is scheduled on
     * callerName with no parameters, and only when all three fields are set.
     */
    @Override
    public final void onAudioEvent(byte status, Object result){
        if (null != callerName && null != pendingText && null != scriptCallback) {
            scriptCallback.scheduleUpdate(pendingText, callerName, (Vector)null);
        }
    }

    /**
     * Looks up the callback by process id; an id with no registered name is dropped. The script
     * function receives two parameters, the status as a Long and the raw result, so a status of 2
     * gives [2L, result].
     */
    @Override
    public final void onResult(String processId, byte status, Object result) {
        if (null != callerName && null != scriptCallback && null != callbackNames) {
            String callback = (String)callbackNames.get(processId);

            if (null != callback) {
                Vector callParams = new Vector();

                callParams.addElement(new Long(status));
                callParams.addElement(result);

                scriptCallback.scheduleUpdate(callback, callerName, callParams);
            }
        }
    }
    
	/**
	 * Handles StatLogger.logEvent. Every JSON key must be a decimal string, because each key is
	 * parsed as the long value id and a non-numeric key throws NumberFormatException. For example
	 * {"3":"abc"} sets value 3 to "abc". A new stat is created and logged only when the id is
	 * registered.
	 */
	private Object isNumberString(Vector parameters) throws com.fenvovel.browsercore.script.fscript.ScriptException {
		Long id = (Long)getArgument(parameters, 0);
		org.json.me.JSONObject jsonParam = (org.json.me.JSONObject)getArgument(parameters, 1);
		String key;

		StatContainer container = StatHolder.instance;
		if (container.hasStat((int)id.longValue())) {
			Stat stat = container.getFactory().createStat((int)id.longValue());
			Enumeration enuKeys = jsonParam.keys();
			while (enuKeys.hasMoreElements()) {
				key = (String)enuKeys.nextElement();
				stat.setValue(Long.parseLong(key), jsonParam.optString(key));
			}
			container.logEvent(stat);
		}
		return TRUE_VALUE;
	}
	
	/**
	 * Handles StatLogger.eventEnds. It copies the JSON values into the currently active stat with
	 * that id and then ends the event; with no active stat, nothing happens.
	 */
	private Object getJsonInt(Vector parameters) throws com.fenvovel.browsercore.script.fscript.ScriptException {
		Long id = (Long)getArgument(parameters, 0);
		org.json.me.JSONObject jsonParam = (org.json.me.JSONObject)getArgument(parameters, 1);
		String key;

		StatContainer container = StatHolder.instance;
		if (container.hasStat((int)id.longValue())) {
			Stat stat = container.getStat((int)id.longValue());
			if (stat != null) {
				Enumeration enuKeys = jsonParam.keys();
				while (enuKeys.hasMoreElements()) {
					key = (String)enuKeys.nextElement();
					stat.setValue(Long.parseLong(key), jsonParam.optString(key));
				}
				container.endEvent(stat);
			}
		}
		return TRUE_VALUE;
	}
	
	/**
	 * Empties the page history and optionally keeps the top page. The visibility of the top page's
	 * content frame is recorded before the stack is cleared so it can be shown again if it was
	 * shown. An empty stack returns TRUE_VALUE without reading the position; otherwise the
	 * position must be a Long.
	 */
	private Object deletePages(Vector parameters, BrowserView pageUi) throws com.fenvovel.browsercore.script.fscript.ScriptException {
		Stack pageStack = pageUi.getHistoryStack();
		Object position = getArgument(parameters, 0);

		boolean ok = true;
		Object page;
		int count = pageStack.size();
		if (count > 0) {
			page = pageStack.peek();
			Model fie = ((FrameNode) page).getContentFrame();
			ItemList af = pageUi.getScreen();
			ok = af.isShown(fie);
			// Popping once per counted entry empties the stack, so a stack of 4 with position 1
			// ends as a stack of 1.
			for (; count > 0; count--) {
				pageStack.pop();
			}
			// Position 1 keeps the top page, 0 clears the whole stack.
			if (((Long) position).intValue() == 1) {
				pageStack.push(page);
				if (ok) {
					af.show(fie);
				}
				return TRUE_VALUE;
				
			} else if (((Long) position).intValue() == 0) {
				return TRUE_VALUE;
			}
			// Any position other than 0 or 1 leaves the stack empty and returns FALSE_VALUE.
			return FALSE_VALUE;
		}
    	
    	return TRUE_VALUE;
    }
	
	/**
	 * Sleeps in 200 ms steps while lastState is 0, for up to 8 s in total. An interrupt ends a
	 * sleep early and is ignored.
	 */
	private static Object pauseBriefly() {
		long MAX = 8 * 1000;
		long startTime = System.currentTimeMillis();
		// The state is checked before each sleep, so a non-zero state returns at once. A state
		// that changes after 500 ms is noticed after the third 200 ms sleep.
		while (BrowserModuleLoader.lastState == 0 && (System.currentTimeMillis() - startTime) < MAX) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		return TRUE_VALUE;
	}
	
	/**
	 * Handles StatLogger.add. When argument 2 is "true" in any case, existing values are
	 * overwritten; otherwise only ids that have no value yet are filled. With key 5 holding "x"
	 * and JSON {"5":"y","6":"z"} without overwrite, 5 stays "x" and 6 becomes "z". The event is
	 * not ended.
	 */
	private Object addStatValues(Vector parameters) throws com.fenvovel.browsercore.script.fscript.ScriptException {
		Long id = (Long)getArgument(parameters, 0);
		org.json.me.JSONObject jsonParam = (org.json.me.JSONObject)getArgument(parameters, 1);
		boolean overwrite = "true".equalsIgnoreCase((String) getArgument(parameters, 2));
		
		String key;
		long keyId;
		Stat stat;
		
		StatContainer container = StatHolder.instance;
		if (container.hasStat((int)id.longValue())) {
			stat = container.getStat((int)id.longValue());
			if (stat != null) {
				Enumeration enuKeys = jsonParam.keys();
				while (enuKeys.hasMoreElements()) {
					key = (String)enuKeys.nextElement();
					keyId = Long.parseLong(key);
					if (overwrite || stat.getValue(keyId) == null) {
						stat.setValue(keyId, jsonParam.optString(key));
					}
				}
			}
		}
		return TRUE_VALUE;
	}
	
	/**
	 * The clearing runs on a new thread, so TRUE_VALUE comes back before the work finishes. An
	 * exception while creating or starting the task is dropped.
	 */
	private Object clearLocalData() {
		try {
			CacheClearTask task = new CacheClearTask(this);
			new Thread(task).start();
		} catch (Exception e) {
		}
		
		return TRUE_VALUE;
	}
	
	/**
	 * Points the regional feature set at data store 14; the product-type branches call this after
	 * applying a new server tree.
	 */
	private static void refreshLocale() {
		RegionalFeatures.getInstance().setStore(DataStoreRegistry.getStore(14));
	}
	
	/**
	 * Returns a buffer with one child per Stop in the loaded list and skips any other element
	 * type. Any exception ends the loop and returns the children added so far, which may be none.
	 */
	private static Object getNearCities() {
        DataBuffer dbResult = BaseApplication.getInstance().getDataFactory().getBuffer();
        try {
        	Vector nearestCities = ServerProxyRegistry.getInstance().getPoi().loadStops();
        	if (nearestCities != null) {
				for (int i = 0; i < nearestCities.size(); i++) {
					Object temp = nearestCities.elementAt(i);
					if(temp instanceof Stop) {
						DataBuffer data = BaseApplication.getInstance().getDataFactory().getBuffer();
						((Stop)temp).loadFromData(data);
						dbResult.appendChild(data);
					}
				}
			}
        } catch (Exception e1) {
		}
		return dbResult;
	}
	
	private static void releaseResources() {
		// The resource memory mode is set to 1 (low memory: the cached tree data is let go) and
		// then back to 0, leaving 0.
		ResourceManager.getInstance().setMode(1);
		ResourceManager.getInstance().setMode(0);
		// The caches are shut down in order, each only when present. An exception from one
		// shutdown skips the ones after it.
		ServerProxyRegistry.getInstance().getResourceCache().flush();
      	try {
      		if (BrowserModule.getInstance().pageCache != null) {
      			BrowserModule.getInstance().pageCache.shutdown();
      		}
      		if (BrowserModule.getInstance().resourceCache != null) {
      			BrowserModule.getInstance().resourceCache.shutdown();
      		}
      		BrowserModule.getInstance();
      		if (BrowserModule.getInstance().imageCache != null) {
      			BrowserModule.getInstance().imageCache.shutdown();
      		}
		} catch (Exception e) {
			//No need to handle exception.
		}
	}
}

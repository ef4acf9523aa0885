/*
 * Runs the preference screens' actions for the flow. handleAction gets an action number from the
 * flow's rule table, reads and writes values in the shared attribute store under PreferenceKeys
 * tokens, and answers through scheduleState with a numbered event that picks the next transition.
 * Edited settings in the Hashtable under settingsToken are checked by action 4 and applied by
 * action 5 through applyChangedSettings. Applying them can also sync the user's name and e-mail
 * with the server. Server callbacks switch the traffic store's enabled flag, and a pasid 1
 * response merges downloaded option names into item 4 and sets the store URL. Actions 23 and 24
 * start and stop a BackupTask on worker thread 8, and restoreSettings checks activeDialog between
 * its steps.
 */
package com.fenvovel.module.shareandmore.preference;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.LoginState;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.btgps.GpsConnectAction;
import com.fenvovel.module.entry.data.backup.SessionBackup;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.UserAccountCache;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Hashtable;

/**
 *state 处理
 * 
 */

public class PreferenceController extends ServerFlow implements PreferenceKeys {

	
	/**
	 * Page opened by action 14. It stays empty until a pasid 1 response stores the first string of
	 * the preference data; while it is empty, action 14 falls back to STORE_URL.
	 */
	private String storeUrl ="";

	/** The store page of the built-in URL (the upgrade offers open it). */
	public static final String STORE_URL = "https://store.example/wapstore/dbuy.do?ls=gt&sptn=%BBkH%C1%B3%1B%E8%D4%B9%7B%813%C8%03b%26";

	/**
	 * None of the post helpers reads its result argument. Cancel and complete both post 128018,
	 * which in state -2147455626 runs action 20.
	 */
	public static void postCancelEvent(PreferenceController controller, int result) {
		controller.scheduleState(128018);
	}

	/**
	 * Event 128022 in state -2147455626 runs action 23, which queues the BackupTask.
	 */
	public static void postSaveEvent(PreferenceController controller, int result) {
		controller.scheduleState(128022);
	}

	public static void postCompleteEvent(PreferenceController controller, int result) {
		controller.scheduleState(128018);
	}

	/**
	 * Event 128019 moves -2147455626 to -2147455621, where event 1 also leads to action 20.
	 */
	public static void postFailEvent(PreferenceController controller, int result) {
		controller.scheduleState(128019);
	}

	private int retryCount = 0;

	/**
	 * Event 128017 moves -2147455626 or -2147455617 to -2147455622; restoreSettings posts the same
	 * event when it finishes.
	 */
	public static void postRetryEvent(PreferenceController controller, int result) {
		controller.scheduleState(128017);
	}

	/**
	 * Event 128023 leads from -2147455616, the state entered after action 24 stopped the task, to
	 * state 2.
	 */
	static void postStopEvent(PreferenceController controller, int result) {
		controller.scheduleState(128023);
	}

	/**
	 * The connection is kept for action 10. sendSyncPreferences creates its own connection on each
	 * call instead.
	 */
	public PreferenceController(AudioHost audioHost, ConnectionInfo connection) {
		super(audioHost);
		this.profileConnection = connection;
	}

	/**
	 * Set by action 2 from the result, or forced to 1 by action 22, and mirrored into modeToken.
	 * Action 5 reads it back as the settings group id.
	 */
	private int selectedMode;

	/**
	 * The task runs on worker thread 8 while actions 23 and 24 set and clear this field, so it is
	 * volatile and the latest reference is seen across threads.
	 */
	volatile BackupTask activeDialog;

	/**
	 * Cancellation check: true when no task is set or the task reports that it has stopped.
	 */
	private static boolean isDialogStopped(PreferenceController controller) {
		BackupTask dialog = controller.activeDialog;
		return dialog == null || dialog.isStopped();
	}

	/**
	 * Restores the backed-up account data; any failure still ends the flow with the completion event.
	 */
	static void restoreSettings(PreferenceController controller) {
		// The inputs come from the attribute store; previousStoreValueToken holds the full lookup
		// slot 7 string that applyChangedSettings saved before overwriting it.
		String accountName = controller.getString(previousCodeToken);
		int restoreMode = controller.getIntOrMinusOne(previousValueToken);
		String localeValue = controller.getString(previousStoreValueToken);
		try {
			SessionBackup.getInstance().sessionId = restoreMode;
			SessionBackup.getInstance().name = accountName;
			String loginId = ServerProxyRegistry.getInstance().getTraffic().getItemText(9);
			String loginPin = ServerProxyRegistry.getInstance().getTraffic().getItemText(10);
			LookupStore store = BaseApplication.getInstance().getServerProxy();
			// Each slot is written only when its text is non-empty, so an empty traffic item never
			// overwrites slot 4 or slot 5.
			if (loginId.length() != 0) {
				store.putValue((byte) 0, (byte) 4, loginId);
			}
			if (loginPin.length() != 0) {
				store.putValue((byte) 0, (byte) 5, loginPin);
			}
			LoginState.getInstance().changed = true;
			LoginState.getInstance().loginId = loginId;
			// Clears the session and every pending edit key before the backup starts.
			ServerProxyRegistry.getInstance().getSession().clear();
			controller.clearPendingFlags();
			SessionBackup.getInstance().address = localeValue;
			SessionBackup.getInstance().pendingSend = true;
			SessionBackup backup = SessionBackup.getInstance();
			ServerProxyRegistry.getInstance().getRoute().locale = "";
			backup.routeData = ServerProxyRegistry.getInstance().getRoute().getSavedRecord();
			ServerProxyRegistry.getInstance().getLocation().name = "";
			backup.guidanceData = ServerProxyRegistry.getInstance().getLocation().loadRecord();
			// A stopped or cleared task returns here without posting 128017, so the flow does not
			// move on to -2147455622.
			if (isDialogStopped(controller)) {
				return;
			}
			SessionBackup manager = SessionBackup.getInstance();
			// The token is read before backupData and only for session id 0; it is stored under
			// map key 1025 after store 2 has been copied to store 42.
			String token = manager.sessionId == 0 ? UserAccountCache.getToken() : "";
			ServerProxyRegistry.getInstance().getNavigation().copyFrom(ServerProxyRegistry.getInstance().getAudio());
			ServerProxyRegistry.getInstance().offline = true;
			manager.backupData();
			// Each time manager.cancelled is seen true it is reset to false, so a later run starts
			// without it. A cancel right after a copy jumps out of this block and skips the
			// clean-up of favorites, recents and name texts.
			restore: {
				if (manager.cancelled) {
					manager.cancelled = false;
				} else {
					ServerProxyRegistry.getInstance().getUserStore().resetState();
					ServerProxyRegistry.getInstance().getUserStore().clearData();
					ServerProxyRegistry.getInstance().getUserStore().commit();
					// Session 0 copies store 2 into store 42 and saves the token. For other
					// sessions, when traffic item 9 has value 0, store 42 is copied into store 38
					// and the token saved under 1025 goes back into UserAccountCache, unless it is
					// null.
					if (manager.sessionId == 0) {
						manager.copyData(DataStoreRegistry.getStore(2), DataStoreRegistry.getStore(42));
						if (manager.cancelled) {
							manager.cancelled = false;
							break restore;
						}
						ServerProxyRegistry.getInstance().getMap().putString(1025, token);
					} else if (ServerProxyRegistry.getInstance().getTraffic().getItemValue(9) == 0) {
						manager.copyData(DataStoreRegistry.getStore(42), DataStoreRegistry.getStore(38));
						if (manager.cancelled) {
							manager.cancelled = false;
							break restore;
						}
						String savedToken = ServerProxyRegistry.getInstance().getMap().getString(1025);
						if (savedToken != null) {
							UserAccountCache.setToken(savedToken);
						}
					}
					if (manager.cancelled) {
						manager.cancelled = false;
					} else {
						// Clears favorites, recents and the e-mail and name texts (items 24 to
						// 26), then reloads the route and location records into the backup.
						ServerProxyRegistry.getInstance().getUserStore().clearFavorites();
						ServerProxyRegistry.getInstance().getUserStore().clearRecents();
						ServerProxyRegistry.getInstance().getTraffic().setItemText(25, "");
						ServerProxyRegistry.getInstance().getTraffic().setItemText(26, "");
						ServerProxyRegistry.getInstance().getTraffic().setItemText(24, "");
						ServerProxyRegistry.getInstance().getRoute().locale = "";
						manager.routeData = ServerProxyRegistry.getInstance().getRoute().getSavedRecord();
						ServerProxyRegistry.getInstance().getLocation().name = "";
						manager.guidanceData = ServerProxyRegistry.getInstance().getLocation().loadRecord();
					}
				}
			}
			if (isDialogStopped(controller)) {
				return;
			}
			SessionBackup.getInstance();
			SessionBackup.resetState(true, false);
			if (isDialogStopped(controller)) {
				return;
			}
		} catch (Exception e) {
		}
		// Reached after a normal run or after any exception; only the cancellation returns above
		// skip this event.
		controller.scheduleState(128017);
	}

	/**
	 * Only keys that are child ids of the group are read from the settings table; other keys are
	 * ignored. Integer values are written to the traffic items. String values for items 24 to 26
	 * only mark a server sync. A groupId of 0 or less does nothing.
	 */
	private void applyChangedSettings(int groupId) {
		if (groupId <= 0) {
			return;
		}
		Object settings = (Hashtable) get(PreferenceKeys.settingsToken);
		if (settings != null) {
			ServerProxyRegistry proxy = ServerProxyRegistry.getInstance();
			int[] ids = proxy.getTraffic().getChildIds(groupId);
			Hashtable settingsTable = (Hashtable) settings;
			PreferenceEntry entry = null;
			boolean onlyServerSync=false;
			for (int i = 0; i < ids.length; i++) {
				Object value = settingsTable.get(new Integer(ids[i]));
				if (value instanceof Integer) {
					Integer intValue = (Integer) value;
					proxy.getTraffic().setItemValue(ids[i], intValue.intValue());
					switch (ids[i]) {
					case 1:
						// Item 1 also sets the unit index of the string resources.
						BaseApplication.getInstance().getStringResource().setUnitIndex(intValue.intValue()); 
						break;
					case 4:
						LookupStore store = BaseApplication.getInstance().getServerProxy();

						// Slot 7 holds "value,name", and only the part before the first comma is
						// compared. For example, with slot 7 at "3,Abc", a new value of 3 changes
						// nothing, while 5 sets restoreBackupToken and rewrites the slot. A comma
						// at position 0 leaves the whole string in the comparison.
						String pev = store.getValue((byte) 0, (byte) 0x07);
						int offset = pev.indexOf(",");
						if (offset > 0) {
							pev = pev.substring(0, offset);
						}
						if (!intValue.toString().equals(pev)) {
							// On a change, the previous full string is kept under previousStoreValueToken,
							// which restoreSettings passes on as the locale value.
							putBoolean(restoreBackupToken, true);
							// The name is the label whose value equals the entry priority, cut at
							// the first '|' so the suffix that onResponse adds is dropped. If no
							// value matches, the name stays empty and the slot becomes "5,".
							entry = proxy.getTraffic().getItem(ids[i]);

							int va[] = entry.getValues();
							String received = "";
							for (int j = 0; j < va.length; j++) {
								if (va[j] == entry.getPriority()) {
									received = entry.getNames()[j];
									break;
								}
							}
							offset = received.indexOf('|');
							if (offset > 0) {
								received = received.substring(0, received.indexOf("|"));
							}
							// The old string must be saved before the slot is overwritten on the
							// next line, because restoreSettings reads it later.
							put(PreferenceKeys.previousStoreValueToken, store.getValue((byte) 0, (byte) 0x07));
							store.putValue((byte) 0, (byte) 0x07, intValue.toString() + "," + received);
						}
						break;
					case 13:
						// Item 13 also sets the power manager's mode.
						BaseApplication.getInstance().getPowerManager().setMode(intValue.intValue());
						break;
					case 18:
						// Item 18 at value 0 enables the trace sink; any other value disables it.
						BaseApplication.getInstance().getTraceSink().setEnabled(intValue.intValue() == 0);
						break;
					default:
						break;
					}
				}
				if (value instanceof String) {
					switch (ids[i]) {
					case 24:
					case 25:
					case 26:
						onlyServerSync=true;
						break;
					default:
						break;
					}
				}
			}
			// Map flag 1040 is set and the traffic store saved whenever a settings table exists,
			// even when no value changed.
			proxy.getMap().putBoolean(1040, true);
			proxy.getTraffic().save();
			// A sync is sent only if a String value for item 24, 25 or 26 was in the table.
			if(onlyServerSync==true){
				sendSyncPreferences();
			}
		}
	}

	/**
	 * Drops every per-edit key, so a new edit starts from an empty state. Actions 17 and 20 and
	 * restoreSettings call this.
	 */
	public void clearPendingFlags() {
		removeKey(settingsToken);
		removeKey(changedToken);
		removeKey(restoreBackupToken);
		removeKey(maskToken);
		removeKey(stateMToken);
		removeKey(flagQToken);
		removeKey(clearSessionToken);
		removeKey(resumeSessionToken);
		removeKey(optInToken);
	}

	/**
	 * A null or whitespace-only value becomes "NULL"; any other value is returned untrimmed, so "
	 * a " stays " a ". nullToMarker below works the same way with "$NULL$".
	 */
	protected static String nullToLiteral(String value) {
		return value != null && value.trim().length() != 0 ? value : "NULL";
	}

	protected static String nullToMarker(String value) {
		return value != null && value.trim().length() != 0 ? value : "$NULL$";
	}

	@Override
	protected final void handleAction(int action) {
		// Only action 4 sets this.
		boolean status = false;
		switch (action) {

		case 1:
			ServerProxyRegistry.getInstance().getTraffic().clear();
			break;

		case 2: {
			// A result of 20102 posts 128001, which leads to action 3. A positive result becomes
			// the mode, resets the index to 0 and posts 128002, which leads to state 28003. A
			// result of 0 or less posts nothing.
			int resultCode = getIntOrMinusOne(PreferenceKeys.resultToken);
			if (resultCode == 20102) {
				scheduleState(128001);
				return;
			}
			if (resultCode > 0) {
				selectedMode = resultCode;
				if(selectedMode == 4){
					RegionalFeatures.getInstance();
				}
				putInt(modeToken, selectedMode);
				putInt(PreferenceKeys.indexToken, 0);
				scheduleState(128002);
				return;
			}
			break;
		}

		case 4: {
			// When flagQToken is set, the mask value is copied into traffic item 15 first.
			if (isSet(flagQToken)) {
				ServerProxyRegistry.getInstance().getTraffic().setItemValue(15, getIntOrMinusOne(maskToken));
			}
			Object settings = get(settingsToken);
			if (settings != null) {
				Hashtable settingsTable = (Hashtable) settings;
				boolean ready = AppSettings.getInstance().ready;
				String shareQueue_firstname = (String) settingsTable.get(new Integer(25));
				String shareQueue_lastname = (String) settingsTable.get(new Integer(26));
				String shareQueue_email = (String) settingsTable.get(new Integer(24));
				// With no name or e-mail entries at all the edit is valid. When AppSettings is
				// ready, first name, last name and e-mail are checked in that order, and the first
				// failure stores message 701, 702 or 717. Otherwise only a non-empty e-mail is
				// checked.
				if(shareQueue_firstname == null && shareQueue_lastname == null && shareQueue_email == null){
					status = true;
				} else if (ready) {
					if (shareQueue_firstname == null || shareQueue_firstname.length() == 0) {
						putInt(messageToken, 701);
						status = false;
					} else if (shareQueue_lastname == null || shareQueue_lastname.length() == 0) {
						putInt(messageToken, 702);
						status = false;
					} else if (!UiWidgetFactory.getInstance().isValidEmail(shareQueue_email)) {
						putInt(messageToken, 717);
						status = false;
					} else {
						status = true;
					}
				} else {
					if (shareQueue_email == null || shareQueue_email.length() == 0) {
						status = true;
					} else {
						status = UiWidgetFactory.getInstance().isValidEmail(shareQueue_email);
						if (!status) {
							putInt(messageToken, 717);
						}
					}
				}
			} else {
				status = true;
			}
			// Event 128003 leads to action 5, which applies the edit; event 128004 leads to action
			// 17, which discards it.
			if (status) {
				scheduleState(128003);
			} else {
				scheduleState(128004);
			}
			return;
		}

		case 5: {
			// The mode doubles as the traffic group id; for example, mode 1 applies the children
			// of group 1.
			int settingId = getIntOrMinusOne(PreferenceKeys.modeToken);
			applyChangedSettings(settingId);
			// Setting 1039 is updated only for mode 1 and only when optInToken differs from it.
			if(settingId == 1 && get(PreferenceKeys.optInToken) != null
					&& !ServerProxyRegistry.getInstance().getMap().getString(1039).equals(getString(PreferenceKeys.optInToken))){
				ServerProxyRegistry.getInstance().getMap().putString(1039, getString(PreferenceKeys.optInToken));
			}
			
			// Stores resource text 7010 under dialogTextToken.
			String messageText = audioContext.getResourceCacheBase().getString(7010);
			put(dialogTextToken, messageText);

			boolean clearSession = isSet(PreferenceKeys.clearSessionToken);
			boolean resumeSession = isSet(PreferenceKeys.resumeSessionToken);
			boolean restoreBackup = isSet(restoreBackupToken);
			// The three flags are read now, before any later clearing, and handed to the GPS
			// callback.
			GpsConnectAction callback = new GpsConnectAction(this, clearSession, resumeSession, restoreBackup);
			
			boolean queued=false;
			if (isSet(PreferenceKeys.gpsTypeChangedToken)) {
				
				// GPS type 1 sets map key 1001 to 0 and type 0 sets it to 10; other values leave
				// it unchanged. The map is flushed before the GPS service is reset and
				// reconnected.
				int type = ServerProxyRegistry.getInstance().getTraffic().getItemValue(12);
				if (type == 1) {
					ServerProxyRegistry.getInstance().getMap().putInt(1001, 0);
				} else if (type == 0) {
					ServerProxyRegistry.getInstance().getMap().putInt(1001, 10);
				}
				
				ServerProxyRegistry.getInstance().getMap().flush();
				BaseApplication.getInstance().getGpsService().reset();
				BaseApplication.getInstance().clearGpsProvider();
				queued = BaseApplication.getInstance().getBtGpsModule().connect(callback);
			}
			// When gpsTypeChangedToken is unset or connect does not queue the callback, the callback
			// runs here at once.
			if (!queued) {
				callback.execute();
			}
			return;
		}

		case 8:
			RegionalFeatures.getInstance();
			break;

		case 10: {
			// Sends the e-mail and last name from traffic items 24 and 26, plus a fixed GUIDETONE
			// pair, as sync type 0 over the constructor's connection. The reply arrives through
			// onResponse or onError.
			Hashtable<String, String> syncValues = new Hashtable<String, String>();
			syncValues.put(new String("EMAIL"), ServerProxyRegistry.getInstance().getTraffic().getItemText(24));
			syncValues.put(new String("LASTNAME"), ServerProxyRegistry.getInstance().getTraffic().getItemText(26));
			syncValues.put(new String("GUIDETONE"), new String("GUIDETONE"));
			ProfileStore store = audioContext.getModule().createLoginRequest(profileConnection, audioContext.getCommManager(), audioContext.getDataFactory(), this);
			store.syncPreference((byte) 0, syncValues);

			return;
		}

		case 12:
			// The single | evaluates all three checks. Any pending change posts 128012; otherwise
			// regular users get 128013 and UnMaps users or "SN_lite" ones get 128009.
			if (isSet(changedToken) | isSet(restoreBackupToken) | isSet(flagQToken)) {
				scheduleState(128012);
				return;
			}
			AppSettings.getInstance();
			if (!BaseApplication.getInstance().isUnMapsUser() && !"SN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))) {
				scheduleState(128013);
				return;
			} else {				
				scheduleState(128009);
				return;
			}

		case 13:
			if (isSet(optionAvailableToken)) {
				scheduleState(128014);
			} 
			else {
				getIntOrMinusOne(optionIndexToken);
				scheduleState(128015);
			}
			return;
			
		case 14: {
			PhoneStateHandler sdk = audioContext.getHandset();
			// Uses the built-in STORE_URL until a server response has supplied a URL.
			if (storeUrl == "" || storeUrl.equals("")) {
				storeUrl = STORE_URL;
			}
			sdk.openUrl(storeUrl);
			return;
		}

		case 17:
			// Discards the edit: drops the pending keys, then reloads and clears the traffic
			// store.
			clearPendingFlags();
			removeKey(flagQToken);
			ServerProxyRegistry.getInstance().getTraffic().reload();
			ServerProxyRegistry.getInstance().getTraffic().clear();
			break;

		case 19:
			scheduleState(128016);
			break;

		case 20:
			clearPendingFlags();
			scheduleState(128006);
			return;
			
		// Regular users get 128021, which leads to 28001 with action 1. UnMaps users and those
		// whose lookup slot (1,6) is "SN_lite" or "TN_lite" (in any case) get 128020, which leads
		// to 28003 through action 22.
		case 21:
			AppSettings.getInstance();
			if (!BaseApplication.getInstance().isUnMapsUser() && !"SN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))&&!"TN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))) {
				scheduleState(128021);
				return;
			}else
			{
				scheduleState(128020);
				return;
			}

		case 22:
			// Forces mode 1 on the path where action 21 skipped mode selection.
			selectedMode = 1;
			putInt(modeToken, selectedMode);
			scheduleState(128002);
			return;
		case 23:
			// The reference is kept so that action 24 can stop the task and restoreSettings can
			// check it.
			activeDialog = new BackupTask(this);
			ThreadRegistry.getThread(8).addJob(activeDialog);
			break;

		case 24:
			// Stop the backup task if it is still running.
			if (activeDialog != null) {
				activeDialog.stop();
				activeDialog = null;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Status callbacks are ignored here; the other callbacks call super.onStatus directly with
	 * status 5,100.
	 */
	@Override
	public final void onStatus(ServerRequest connection, byte servicePasid, byte status) {
	}

	@Override
	public final void onError(ServerRequest connection, int errorCode) {
		super.onStatus(connection, (byte) 5, (byte) 100);
		// For a ProfileStore, error code 2 re-enables and saves the traffic store and is not
		// passed to super; every other error goes to super.onError.
		if (connection instanceof ProfileStore && errorCode == 2) {
			ServerProxyRegistry.getInstance().getTraffic().setEnabled(true);
			ServerProxyRegistry.getInstance().getTraffic().save();
		} else {
			super.onError(connection, errorCode); 
		}
	}

	@Override
	public final void onResponse(ServerRequest connection, int pasid) {
		super.onStatus(connection, (byte) 5, (byte) 100);
		// Pasid 2 disables and saves the traffic store; pasid 1 carries the option list for item
		// 4.
		if (pasid == 2) {
			ServerProxyRegistry.getInstance().getTraffic().setEnabled(false);
			ServerProxyRegistry.getInstance().getTraffic().save();
		} else if (pasid == 1) {
			DataBuffer buffer = ((ProfileStore) connection).getPreferenceData();
			if (buffer != null) {
				
				 // The first string of the data is the store URL that action 14 opens.
				 storeUrl = buffer.readString(0);
				
				PreferenceEntry entry = ServerProxyRegistry.getInstance().getTraffic().getItem(4);
				if (entry != null) {
					String[] oldnames = entry.getNames();
					int[] oldvalues = entry.getValues();

					// Each child gives a value from long 2 and a name from string 0. A child with
					// exactly three longs gets "|start|end|remaining" added to its name, with "@"
					// before start when string 1 is "true". For example, "Plan" with 10, 20, "5"
					// becomes "Plan|@10|20|5".
					int len = buffer.getChildCount();
					int[] values = new int[len];
					String[] names = new String[len];
					for (int i = 0; i < len; i++) {
						DataBuffer part = buffer.getChild(i);

						values[i] = (int) part.readLong(0x02);
						String item = part.readString(0);
						if (part.longCount() == 3) {
							int startTime = (int) part.readLong(0);
							int endTime = (int) part.readLong(0x01);
							part.readLong(0x02);
							boolean isCurrentRemaining = part.readString(0x01).equals("true");
							String remaining = part.readString(0x02);
							if (isCurrentRemaining) {
								item = item + "|@" + startTime + "|" + endTime + "|" + remaining;
							} else {
								item = item + "|" + startTime + "|" + endTime + "|" + remaining;
							}
						}
						names[i] = item;
					}
					// Append the downloaded entries when there are more of them, else overwrite the tail
					if (oldnames.length < names.length) {
						// For example, 2 old entries and 3 new ones give 5 entries, old first.
						// With 4 old and 3 new, the new entries replace positions 1 to 3 and
						// position 0 stays. Equal lengths replace every entry.
						String[] totalName = new String[names.length + oldnames.length];
						int[] totalValue = new int[values.length + oldvalues.length];
						System.arraycopy(oldvalues, 0, totalValue, 0, oldvalues.length);
						System.arraycopy(values, 0, totalValue, oldvalues.length, values.length);
						System.arraycopy(oldnames, 0, totalName, 0, oldnames.length);
						System.arraycopy(names, 0, totalName, oldnames.length, names.length);
						oldnames = totalName;
						oldvalues = totalValue;
					} else {
						System.arraycopy(names, 0, oldnames, oldnames.length - names.length, names.length);
						System.arraycopy(values, 0, oldvalues, oldvalues.length - values.length, values.length);
					}
					names = oldnames;
					values = oldvalues;
					entry.setNames(names);
					entry.setValues(values);
					ServerProxyRegistry.getInstance().getTraffic().putItem(entry);
					ServerProxyRegistry.getInstance().getTraffic().save();
				}
				// Posted whenever the buffer is non-null, even when item 4 is missing. It moves
				// -2147455634 to 28006.
				scheduleState(128008);
			}
		}
	}

	@Override
	public final void onProgress(ServerRequest connection, int pasid, int status) {
		super.onStatus(connection, (byte) 5, (byte) 100);
		// A pasid 2 progress from a ProfileStore re-enables and saves the traffic store.
		if (connection instanceof ProfileStore && pasid == 2) {
			ServerProxyRegistry.getInstance().getTraffic().setEnabled(true);
			ServerProxyRegistry.getInstance().getTraffic().save();
		}

		// Status 12 while online is swallowed and not passed to super.
		if (status == 12 && audioContext.isOnline()) {
			return;
		}

		super.onProgress(connection, pasid, status);
	}

	/**
	 * Sends the user's name and e-mail to the server.
	 */
	protected void sendSyncPreferences() {

		// Builds a new "SyncPreference" connection on each call. Blank names are sent as "$NULL$"
		// and a blank e-mail as "NULL", with sync type 1. Nothing is sent when no settings table
		// exists.
		BaseApplication app = BaseApplication.getInstance();
		ConnectionInfo connection = app.getServiceLocator().createHostByAction("SyncPreference");
		ProfileStore profile = audioContext.getModule().createLoginRequest(connection, audioContext.getCommManager(), audioContext.getDataFactory(), this);

		Hashtable<String, String> table = new Hashtable<String, String>();
		Object settings = get(settingsToken);
		if (settings != null) {
			Hashtable settingsTable = (Hashtable) settings;
			table.put("FIRSTNAME", nullToMarker((String) settingsTable.get(new Integer(25))));
			table.put("LASTNAME", nullToMarker((String) settingsTable.get(new Integer(26))));
			table.put("EMAIL", nullToLiteral((String) settingsTable.get(new Integer(24))));
			profile.syncPreference((byte) 1, table);
		}

	}

	/**
	 * Set once by the constructor; the flow's createState supplies it.
	 */
	private ConnectionInfo profileConnection;
	
}

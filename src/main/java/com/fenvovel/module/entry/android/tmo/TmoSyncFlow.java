/*
 * Startup flow that, on command 18, records that account info was entered, schedules a
 * TmoDelayTask and starts step 1; the task later moves the flow to state 111012 through
 * applyDelayedState. syncPreferences sends the name, email and opt-in value either at once or as a
 * SyncPreference entry in a batch. onServerResponse merges a profile reply into the traffic store,
 * letting server values fill only what the user has not entered, and schedules state 111006 once,
 * when sync completes. initDiagnostics copies plugin data into the flow, installs a
 * TmoStatusSyncFlow as the controller handler, picks a state based on GPS and loads the diagnostic
 * tool config.
 */
package com.fenvovel.module.entry.android.tmo;

import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.module.entry.StartupFlow;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.module.shareandmore.diagnostic.DiagnosticConfig;
import com.fenvovel.module.shareandmore.diagnostic.DiagnosticHub;
import com.fenvovel.module.shareandmore.diagnostic.StatusDiagnosticSource;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.BatchRequest;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.impl.ServerRequest;
import com.fenvovel.ui.uilite.KeyCodes;

import java.util.Hashtable;
import java.util.Vector;

public class TmoSyncFlow extends StartupFlow
{
  public TmoSyncFlow(AudioHost app, ThreadManager thread)
  {
    super(app, thread);
  }
  
  // lets TmoDelayTask, which is no subclass of StartupFlow, reach applyState
  void applyDelayedState(int state)
  {
    scheduleState(state);
  }
  
  @Override
  protected final void handleAction(int command)
  {
    switch (command)
    {
    case 18:
      {
        // Marks account info as entered and resets the status-checked flag, so onServerResponse
        // can schedule 111006 again for this run.
        isRequested = true;
        putBoolean(keyAccountInfoEntered, true);
        putBoolean(keyAccountStatusChecked, false);
        int id = KeyCodes.SYNC_START_ID;
        // The delay task's clock starts at its first getLastRun, and it fires once before removing
        // itself.
        audioContext.getExecutor()
            .addTask(new TmoDelayTask(this));
        launchTime = System.currentTimeMillis();
        putInt(KEY_STARTUP_TEXT, id);
        putInt(KEY_STARTUP_TIP, 2230);
        startupStep(1);
      }
      break;
    default:
      super.handleAction(command);
    }
  }
  
  @Override
  protected final void syncPreferences(boolean isOptedIn,
      BatchRequest listener)
  {
    // Without credentials nothing is submitted or queued, and the batch is left unchanged.
    if (hasCredentials())
    {
      BaseApplication app = BaseApplication.getInstance();
      ConnectionInfo info = app.getServiceLocator()
          .createHostByAction("SyncPreference");
      ProfileStore store = audioContext.getModule()
          .createLoginRequest(info, audioContext.getCommManager(),
              audioContext.getDataFactory(), this);
      Hashtable items = new Hashtable();
      // Name and email go with the request only when not opted in and signed in; ISOPTIN from
      // entry 1039 is always included.
      if (!isOptedIn
          && ServerProxyRegistry.getInstance().getTraffic().isSignedIn())
      {
        items.put("FIRSTNAME",
            ServerProxyRegistry.getInstance().getTraffic()
                .get(25));
        items.put("LASTNAME",
            ServerProxyRegistry.getInstance().getTraffic()
                .get(26));
        items.put("EMAIL",
            ServerProxyRegistry.getInstance().getTraffic()
                .get(24));
      }
      items.put("ISOPTIN",
          ServerProxyRegistry.getInstance().getMap()
              .get(1039));
      // Without a batch the request is submitted at once with byte 0 for opted in and 1 otherwise.
      // In a batch the same byte and table are queued as parameters, with method 1 for opted in
      // and 2 otherwise.
      if (listener == null)
      {
        store.submit(isOptedIn ? (byte) 0 : (byte) 1,
            items);
      }
      else
      {
        ServerRequest sreq = new ServerRequest("SyncPreference", store);
        sreq.method = isOptedIn ? 1 : 2;

        sreq.params = new Vector();
        sreq.params
            .addElement(new Byte(isOptedIn ? (byte) 0 : (byte) 1));
        sreq.params.addElement(items);
        listener.add(sreq);
      }
    }
  }
  
  @Override
  public void onServerResponse(com.fenvovel.framework.serverproxy.ServerRequest resp, int extra)
  {
    // Only a ProfileStore reply with extra 1 is merged here; every other reply goes to the base
    // class.
    if ((resp instanceof ProfileStore) && (extra == 1))
    {
      Hashtable table = ((ProfileStore) resp).getEntries();
      if (table != null)
      {
        Object tmp1 = table.get("FIRSTNAME");
        Object tmp2 = table.get("LASTNAME");
        Object tmp3 = table.get("EMAIL");
        Object tmp4 = table.get("ISOPTIN");
        String firstName = ServerProxyRegistry.getInstance().getTraffic()
            .get(25);
        String lastName = ServerProxyRegistry.getInstance().getTraffic()
            .get(26);
        String email = ServerProxyRegistry.getInstance().getTraffic()
            .get(24);
        String optin = ServerProxyRegistry.getInstance().getTraffic()
            .get(34);
        // userInfo starts with the locally stored values and takes server values only where the
        // rules below allow.
        userInfo[0] = firstName;
        userInfo[1] = lastName;
        userInfo[2] = email;
        userInfo[3] = optin;
        
        boolean isEnterAccountInfo = isSet(keyAccountInfoEntered);
        ServerProxyRegistry.getInstance().getMap().isSet(1034);
        // Server names replace local ones when the user entered no account info, or entered it but
        // left both names empty. For example, entered first "A" and an empty last name keeps the
        // local names.
        if ((isEnterAccountInfo && (firstName.length() == 0 && lastName
            .length() == 0))
            || !isEnterAccountInfo)
        {
          if (tmp1 != null)
          {
            userInfo[0] = (String) tmp1;
            ServerProxyRegistry.getInstance().getTraffic()
                .put(25, (String) tmp1);
          }
          if (tmp2 != null)
          {
            userInfo[1] = (String) tmp2;
            ServerProxyRegistry.getInstance().getTraffic()
                .put(26, (String) tmp2);
          }
        }
        // The server email is stored only if the server sent it.
        if ((isEnterAccountInfo && email.length() == 0 && tmp3 != null)
            || (!isEnterAccountInfo && tmp3 != null))
        {
          userInfo[2] = (String) tmp3;
          ServerProxyRegistry.getInstance().getTraffic()
              .put(24, (String) tmp3);
        }
        
        // The server opt-in is taken only when the user did not enter account info, and it is
        // mirrored into 1039, which the options screen reads.
        if (!isEnterAccountInfo && tmp4 != null)
        {
          userInfo[3] = (String) tmp4;
          ServerProxyRegistry.getInstance().getTraffic()
              .put(34, (String) tmp4);
          ServerProxyRegistry.getInstance().getMap()
              .put(1039, (String) tmp4);
        }
        // The signed-in state is cleared before saving, so the stored data reflects it.
        ServerProxyRegistry.getInstance().getTraffic().setSignedIn(false);
        ServerProxyRegistry.getInstance().getTraffic().save();
      }
    }
    else
    {
      super.onServerResponse(resp, extra);
    }
    
    // Runs after either branch; keyAccountStatusChecked lets state 111006 be scheduled only once
    // per run.
    if (isSyncComplete(resp, extra) && !isSet(keyAccountStatusChecked))
    {
      putBoolean(keyAccountStatusChecked, true);
      scheduleState(111006);
    }
    
  }
  
  protected final void initDiagnostics()
  {
    // exitRequested follows isUnMapsUser.
    if (DisplayNameFormatter.isUnMapsUser())
    {
      FenvoVel.exitRequested = true;
    }
    else
    {
      FenvoVel.exitRequested = false;
    }
    put(KEY_PLUGIN_STOPS,
        StopPlugin.getInstance().getStops());
    put(KEY_PLUGIN_DESTINATION, StopPlugin.getInstance()
        .getDestinationStop());
    put(KEY_PLUGIN_NAME, StopPlugin.getInstance().getName());
    put(KEY_PLUGIN_RETURN_SCREEN, StopPlugin.getInstance().getReturnScreen());
    put(KEY_PLUGIN_CATEGORY, StopPlugin.getInstance().getCategory());
    putBoolean(KEY_PLUGIN_HIDDEN, StopPlugin.getInstance().isHidden());
    TmoStatusSyncFlow statusHandler = new TmoStatusSyncFlow(
        audioContext, null);
    // From here on the controller's handler is the status sync flow.
    AppController.getInstance().handler = statusHandler;
    try
    {
      // Pauses 300 ms; an interruption ends the pause early and is ignored.
      Thread.sleep(300);
    }
    catch (Exception ex)
    {
    }
    
    // GPS off leads to 111010. GPS on with an UnMaps user runs ensureStartup. Otherwise the sync
    // service starts and 111011 is scheduled.
    if (!isGpsEnabled())
    {
      scheduleState(111010);
    }
    else
    {
      if (DisplayNameFormatter.isUnMapsUser())
      {
        ensureStartup();
      }
      else
      {
        startSyncService();
        scheduleState(111011);
      }
    }

    DiagnosticHub.getInstance().setHandler(new StatusDiagnosticSource());
    String configText = ServerProxyRegistry.getInstance().getRoute()
        .getString("DIAGNOSTIC_TOOLS");
    // When the route has no DIAGNOSTIC_TOOLS value or it is empty, a built-in list is used:
    // comma-separated entries, each made of colon-separated fields.
    if (configText == null || configText.length() == 0)
    {
      configText = "Phone Number::1,Service Plan Code::2,GPS Status::3,Network Status::4,Location Permission::5,Netguard Setting:Not Available:,Data Roaming Status::6,Airplane Mode::7,Data Service::8,Battery Level::9";
    }
    DiagnosticConfig.getInstance().setConfigText(configText);
  }
}

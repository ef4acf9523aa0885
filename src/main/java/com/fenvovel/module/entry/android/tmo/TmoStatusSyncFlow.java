/*
 * Sends one batched status sync and tracks in seven flags which parts have finished; isInterrupted
 * is true only when all seven are set. interrupt clears the flags and then, if the profile has
 * both names and BrowserFlow is suspended, queues account status, an optional CellTower lookup, a
 * stops sync, preferences, an optional sync and diagnostic stats, and sends the batch. Each server
 * callback first maps the request type and extra code to a flag through recordResponse, then hands
 * over to TmoSyncFlow. Parts that will get no reply have their flags set directly.
 */
package com.fenvovel.module.entry.android.tmo;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.Interruptible;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.location.LocationFix;
import com.fenvovel.log.DsrLogger;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.serverproxy.LocationProxy;
import com.fenvovel.serverproxy.ProfileDataProxy;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.BatchRequest;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.StatusProxy;
import com.fenvovel.serverproxy.TripRecorder;
import com.fenvovel.serverproxy.impl.ServerRequest;
import com.fenvovel.serverproxy.wrapper.AddressRecord;
import com.fenvovel.audio.rule.DisplayNameFormatter;

import java.util.Vector;

public final class TmoStatusSyncFlow extends TmoSyncFlow implements
    Interruptible
{
  // one flag per request the status sync waits for
  private boolean[] completed;
  
  public TmoStatusSyncFlow(AudioHost app, ThreadManager thread)
  {
    super(app, null);
    // Slot meaning: 0 location, 1 TripRecorder extra 1, 2 ProfileStore extra 2, 3 sync done or not
    // needed, 4 ProfileStore extra 4, 5 ProfileStore extra 3 or no stats to report, 6 StatusProxy.
    completed = new boolean[] { false, false, false, false, false, false, false };
  }
  
  /**
   * Pairs that match no branch, such as a ProfileStore with extra 1, set no flag. Flag 3 is never
   * set here, only by interrupt and onCleanup.
   */
  private void recordResponse(com.fenvovel.framework.serverproxy.ServerRequest resp, int extra)
  {
    if (resp instanceof LocationProxy)
    {
      completed[0] = true;
    }
    else if (resp instanceof TripRecorder && extra == 1)
    {
      completed[1] = true;
    }
    else if (resp instanceof ProfileStore && extra == 2)
    {
      completed[2] = true;
    }
    else if (resp instanceof ProfileStore && extra == 4)
    {
      completed[4] = true;
    }
    else if (resp instanceof ProfileStore && extra == 3)
    {
      completed[5] = true;
    }
    else if (resp instanceof StatusProxy)
    {
      completed[6] = true;
    }
  }
  
  @Override
  public final void interrupt()
  {
    BaseApplication app = BaseApplication.getInstance();
    int i = 0;
    // Clearing every flag first means each call waits afresh. If the name and browser check below
    // fails, nothing is sent and isInterrupted keeps returning false.
    while (i < completed.length)
    {
      completed[i] = false;
      i++;
    }
    ProfileDataProxy profile = app.getModule()
        .createProfileRequest(BaseApplication.getInstance().getDataFactory());
    String firstName = profile.getValue((byte) 0, (byte) 0);
    String lastName = profile.getValue((byte) 0, (byte) 1);
    AppSettings.getInstance();
    // The batch is built only when both names are non-empty and BrowserFlow reports itself
    // suspended.
    if (firstName.length() != 0 && lastName.length() != 0
        && BrowserFlow.getInstance().isSuspended())
    {
      if (DisplayNameFormatter.isUnMapsUser())
      {
        ServerProxyRegistry.getInstance().getMap()
            .put(1040, true);
      }
      startSyncService();
      ConnectionInfo cinfo = BaseApplication.getServiceLocator()
          .createHostByAction("Get_Account_Status");
      BatchRequest route = app.getModule()
          .createBatchRequest(cinfo, app.getCommManager(),
              app.getDataFactory(), this);
      // check tmo account activation status
      app = BaseApplication.getInstance();
      ConnectionInfo info = BaseApplication.getInstance()
          .getServiceLocator()
          .createHostByAction("Get_Account_Status");
      ProfileStore store = app.getModule()
          .createLoginRequest(info, app.getCommManager(),
              app.getDataFactory(), this);
      // With no batch, the account status request is sent on its own; otherwise it is wrapped as a
      // "Get_Account_Status" entry in the batch.
      if (route == null)
      {
        store.send();
      }
      else
      {
        ServerRequest sreq = new ServerRequest(
            "Get_Account_Status", store);
        sreq.method = 4;
        route.add(sreq);
      }
      app = BaseApplication.getInstance();
      AddressRecord lastSet = ServerProxyRegistry.getInstance()
          .getStops();
      // The CellTower lookup, carrying the saved stop record as its only parameter, is queued only
      // when saveRecord accepts that record.
      if (BaseApplication.getInstance().saveRecord(lastSet))
      {
        LocationProxy gps = app.getModule()
            .createGpsRequest(
                BaseApplication.getInstance()
                    .getServiceLocator()
                    .createHostByAction("CellTower"),
                app.getCommManager(), app.getDataFactory(),
                app.getGpsProvider(), this);
        ServerRequest sreq = new ServerRequest("CellTower", gps);
        
        sreq.params = new Vector();
        sreq.params.addElement(lastSet);
        route.add(sreq);
      }
      app = BaseApplication.getInstance();
      Vector favoriteStops = app.getAddressStore().getFavoriteStops();
      Vector recentAddresses = app.getAddressStore().getRecentStops();
      // The favorite and recent lists are captured before the store is cleared, so the stops
      // request still carries them.
      app.getAddressStore().clearStops();
      long lastTime = ServerProxyRegistry.getInstance()
          .getWeather().getServerTime(true);
      info = BaseApplication.getServiceLocator().createHostByAction(
          "SyncNewStops");
      ServerRequest stopsRequest = app.getModule()
          .createAddressRequest(info, app.getCommManager(),
              app.getDataFactory(), app.getAddressStore(),
              app.getAddressFactory(), app.getPoiManager(),
              app.getStopManager(), this)
          .createRequest(lastTime, favoriteStops, recentAddresses);
      stopsRequest.method = 1;
      route.add(stopsRequest);
      // Both branches queue the preferences. Only the else branch, taken when the user is neither
      // signed in nor connected, marks flag 2 done up front, so completion does not wait for an
      // extra-2 ProfileStore reply in that case.
      if (ServerProxyRegistry.getInstance().getTraffic().isSignedIn()
          || ServerProxyRegistry.getInstance().getWeather().connected)
      {
        syncPreferences(false, route);
      }
      else
      {
        syncPreferences(false, route);
        completed[2] = true;
      }
      // With DSR not ready, flag 3 is marked done, since no sync response will arrive.
      if (ServerProxyRegistry.getInstance().getDsrSettings().ready)
      {
        startSync(route);
      }
      else
      {
        completed[3] = true;
      }
      // Stat 722 gets the battery level and, if a fix exists, its latitude and longitude. Any
      // Throwable here is swallowed so the remaining steps still run.
      try
      {
        StatContainer holder = StatHolder.instance;
        if (holder.hasStat(722))
        {
          Stat diagnosticStat = holder.getStat(722);
          if (diagnosticStat != null)
          {
            diagnosticStat.setValue(10106L,
                app.getHandset().getBatteryLevel() + "");
            LocationFix location = BaseApplication.getInstance()
                .getLocationClient().getLocation();
            boolean locationSet = (location != null && location.getPosition() != null);
            if (locationSet)
            {
              diagnosticStat.setValue(10103L,
                  location.getPosition().getLatitude() + "");
              diagnosticStat.setValue(10104L,
                  location.getPosition().getLongitude() + "");
            }
            holder.insertStat(diagnosticStat);
          }
        }
        // Stat 741 is re-inserted unchanged if present.
        if (holder.hasStat(741))
        {
          Stat diagnosticStat = holder.getStat(741);
          if (diagnosticStat != null)
          {
            holder.insertStat(diagnosticStat);
          }
        }
      }
      catch (Throwable th)
      {
        
      }
      // The stats report joins the batch before it is sent, and the log is flushed only after
      // sending.
      this.reportMis(route, null);
      route.send();
      DsrLogger.getInstance().flush();
    }
  }
  
  @Override
  public final void reportMis(BatchRequest route, String text)
  {
    // With no stats held there is nothing to report, so flag 5 is set here instead of waiting for
    // a reply.
    if (StatHolder.instance.getSize() == 0)
    {
      completed[5] = true;
    }
    else
    {
      super.reportMis(route, text);
    }
  }
  
  @Override
  public final void handleResult(com.fenvovel.framework.serverproxy.ServerRequest resp, int extra, int reason)
  {
    this.recordResponse(resp, extra);
    super.handleResult(resp, extra, reason);
  }
  
  @Override
  protected final boolean isSuppressed()
  {
    // Always true for this flow.
    return true;
  }
  
  @Override
  public final void onFailed(com.fenvovel.framework.serverproxy.ServerRequest resp, int extra)
  {
    this.recordResponse(resp, extra);
    super.onFailed(resp, extra);
  }
  
  @Override
  public final void onServerResponse(com.fenvovel.framework.serverproxy.ServerRequest resp, int extra)
  {
    this.recordResponse(resp, extra);
    super.onServerResponse(resp, extra);
  }
  
  @Override
  protected final void onCleanup()
  {
    // Cleanup counts as the sync part being finished, so completion is not blocked on flag 3.
    completed[3] = true;
  }
  
  @Override
  public final boolean isInterrupted()
  {
    // All seven flags must be set; one missing reply keeps this false.
    return completed[0] && completed[1] && completed[2] && completed[3]
        && completed[4] && completed[6] && completed[5];
  }
}

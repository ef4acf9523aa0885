/*
 * Builds one batch of startup requests each time interrupt is called and records completions by
 * flag. interrupt clears the seven flags and sends requests only when the profile's lookup values
 * (0,0) and (0,1) are non-empty and the formatter is enabled. Every response, result or failure
 * callback passes through recordResponse before the superclass sees it. isInterrupted turns true
 * once all seven flags are set, counting flags set directly when a request is skipped.
 */
package com.fenvovel.module.entry;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.Interruptible;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.location.LocationFix;
import com.fenvovel.log.DsrLogger;
import com.fenvovel.module.AppSettings;
import com.fenvovel.serverproxy.LocationProxy;
import com.fenvovel.serverproxy.ProfileDataProxy;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.BatchRequest;
import com.fenvovel.serverproxy.StatusProxy;
import com.fenvovel.serverproxy.TripRecorder;
import com.fenvovel.serverproxy.wrapper.AddressRecord;

import java.util.Vector;

/**
 * Sends the startup requests to the server and tracks which of them have completed.
 */

public final class StartupSyncTask extends StartupFlow implements Interruptible {
    // Completion flags of the startup requests
    private boolean[] completed = {false, /*Position*/
            false, /*Trip*/
            false, /*Pref*/
            false, /*DSR*/
            false, /*LOGIN*/
            false, /*MIS*/
            false, /*STATUS*/
    };

    public StartupSyncTask(AudioHost activity, ThreadManager manager) {
        super(activity, null);
    }

    /**
     * Sets a flag by request type and status code. Any LocationProxy or StatusProxy callback sets
     * flag 0 or 6 whatever the code. TripRecorder needs code 1, and ProfileStore codes 2, 4 and 3
     * set flags 2, 4 and 5; e.g. a ProfileStore callback with code 3 marks flag 5. Other
     * combinations change nothing.
     */
    private void recordResponse(ServerRequest request, int statusCode) {
        if (request instanceof LocationProxy) {
            completed[0] = true;
        } else if (request instanceof TripRecorder && statusCode == 1) {
            completed[1] = true;
        } else if (request instanceof ProfileStore && statusCode == 2) {
            completed[2] = true;
        } else if (request instanceof ProfileStore && statusCode == 4) {
            completed[4] = true;
        } else if (request instanceof ProfileStore && statusCode == 3) {
            completed[5] = true;
        } else if (request instanceof StatusProxy) {
            completed[6] = true;
        }
    }

    @Override
    public final void interrupt() {
        BaseApplication app = BaseApplication.getInstance();
        // Flags are cleared first, so a repeated call waits for fresh callbacks; if the profile
        // check below fails nothing is sent and isInterrupted stays false.
        for (int i = 0; i < completed.length; i++) {
            completed[i] = false;
        }
        ProfileDataProxy profileC = app.getServerProxyFactory().createProfileRequest(
                BaseApplication.getInstance().getDataFactory());
        String carrier = profileC.getValue((byte) 0, (byte) 0);
        String esn = profileC.getValue((byte) 0, (byte) 1);
        AppSettings.getInstance();
        // When the feature is also enabled, true is stored under record 1040 before the sync
        // service starts.
        if (carrier.length() != 0 && esn.length() != 0 && DisplayNameFormatter.isEnabled()) {
            if (DisplayNameFormatter.isFeatureEnabled()) {
                ServerProxyRegistry.getInstance().getRecordStore().put(1040, true);
            }
            startSyncService();
            ConnectionInfo accountStatusConnectionInfo = BaseApplication.getServiceLocator().createHostByAction("Get_Account_Status");
            BatchRequest listener = app.getServerProxyFactory().createBatchRequest(
                    accountStatusConnectionInfo, app.getCommManager(), app.getDataFactory(), this);
            app = BaseApplication.getInstance();
            accountStatusConnectionInfo = BaseApplication.getInstance().getServiceLocator().createHostByAction("Get_Account_Status");
            ProfileStore profileStore = app.getServerProxyFactory()
                    .createLoginRequest(accountStatusConnectionInfo, app.getCommManager(),
                            app.getDataFactory(), this);
            // The batch collects the requests added below and is sent once at the end; when the
            // factory returns no batch, the login request is fetched on its own instead.
            if (listener == null) {
                profileStore.fetch();
            } else {
                com.fenvovel.serverproxy.impl.ServerRequest futureBuffer = new com.fenvovel.serverproxy.impl.ServerRequest("Get_Account_Status",
                        profileStore);
                futureBuffer.method = 4;
                listener.add(futureBuffer);
            }
            app = BaseApplication.getInstance();
            AddressRecord currentLoc = ServerProxyRegistry.getInstance().getStops();
            // The cell tower request is added only when saveRecord accepts the current stops
            // record, which is also its only parameter.
            if (BaseApplication.getInstance().saveRecord(currentLoc)) {
                LocationProxy loc = app.getServerProxyFactory().createGpsRequest(
                        BaseApplication.getInstance().getServiceLocator().
                                createHostByAction("CellTower"),
                        app.getCommManager(), app.getDataFactory(), app.getGpsProvider(), this);
                com.fenvovel.serverproxy.impl.ServerRequest futureBuffer = new com.fenvovel.serverproxy.impl.ServerRequest("CellTower", loc);
                futureBuffer.params = new Vector();
                futureBuffer.params.addElement(currentLoc);
                listener.add(futureBuffer);
            }

            app = BaseApplication.getInstance();
            // Favourite and recent stops are read before the stop store is cleared, then sent with
            // the weather timestamp as the SyncNewStops request.
            Vector candidates = app.getAddressStore().getFavoriteStops();
            Vector selected = app.getAddressStore().getRecentStops();
            app.getAddressStore().clearStops();
            long timestamp = ServerProxyRegistry.getInstance().getWeather().fetchTimestamp(true);

            ConnectionInfo syncNewStopsConnectionInfo = BaseApplication.getInstance().getServiceLocator().createHostByAction("SyncNewStops");
            com.fenvovel.serverproxy.impl.ServerRequest futureBuffer = app.getServerProxyFactory().
                    createAddressRequest(syncNewStopsConnectionInfo, app.getCommManager(), app.getDataFactory(),
                            app.getAddressStore(), app.getAddressFactory(), app.getPoiManager(),
                            app.getStopManager(), this).createRequest(timestamp, candidates, selected);
            futureBuffer.method = 1;
            listener.add(futureBuffer);

            // Preferences are always synced; when traffic is inactive and weather not connected,
            // flag 2 is set at once instead of waiting for a ProfileStore code 2 callback.
            if (!ServerProxyRegistry.getInstance().getTraffic().isActive()
                    && !ServerProxyRegistry.getInstance().getWeather().connected) {
                syncPreferences(false, listener);
                completed[2] = true;
            } else {
                syncPreferences(false, listener);
            }
            // Without ready DSR settings no sync request is added and flag 3 is set here;
            // otherwise only onCleanup sets it.
            if (ServerProxyRegistry.getInstance().getDsrSettings().ready) {
                startSync(listener);
            } else {
                completed[3] = true;
            }

            try {
                // Any failure here, including a missing stat container, is swallowed, so the batch
                // is still sent.
                StatContainer sc = StatHolder.instance;
                // Stat 722 gets the battery level at this sync and, when a fix with a position exists,
                // its latitude and longitude; stat 741 is re-inserted unchanged.
                if (sc.hasStat(722)) {
                    Stat statItem = sc.getStat(722);
                    if (statItem != null) {
                        statItem.setValue(10106L,
                                "" + app.getHandset().getBatteryLevel());
                        LocationFix fix = BaseApplication.getInstance().getLocationClient().getLocation();
                        if (fix != null && fix.getPosition() != null) {
                            statItem.setValue(10103L,
                                    "" + fix.getPosition().getLatitude());
                            statItem.setValue(10104L,
                                    "" + fix.getPosition().getLongitude());
                        }
                        sc.insertStat(statItem);
                    }
                }
                if (sc.hasStat(741)) {
                    Stat statItem = sc.getStat(741);
                    if (statItem != null) {
                        sc.insertStat(statItem);
                    }
                }
            } catch (Throwable e) {
            }
            // MIS is added last, then the batch is sent and the DSR log flushed.
            reportMis(listener, null);
            listener.send();
            DsrLogger.getInstance().flush();
        }
    }

    @Override
    public final void reportMis(BatchRequest listener, String category) {
        // With no stats pending, flag 5 is set and no MIS request is added; otherwise the
        // superclass adds it and flag 5 waits for a ProfileStore code 3 callback.
        if (StatHolder.instance.getSize() == 0) {
            completed[5] = true;
        } else {
            super.reportMis(listener, category);
        }
    }

    @Override
    public final void handleResult(ServerRequest request, int statusCode, int payload) {
        // Flags are recorded before the superclass handles the result.
        recordResponse(request, statusCode);
        super.handleResult(request, statusCode, payload);
    }

    @Override
    protected final boolean isSuppressed() {
        return true;
    }

    @Override
    public final void onFailed(ServerRequest request, int statusCode) {
        // Failures mark flags too, so a failed request still lets isInterrupted turn true.
        recordResponse(request, statusCode);
        super.onFailed(request, statusCode);
    }

    @Override
    public final void onServerResponse(ServerRequest request, int statusCode) {
        // Same recording as the other callbacks, ahead of the superclass handling.
        recordResponse(request, statusCode);
        super.onServerResponse(request, statusCode);
    }

    @Override
    protected final void onCleanup() {
        // Together with the DSR-not-ready branch of interrupt, the only place flag 3 is set.
        completed[3] = true;
    }

    @Override
    public final boolean isInterrupted() {
        // All seven flags must be set; one missing callback, such as a TripRecorder answer with a
        // code other than 1, keeps this false.
        return completed[0] && completed[1] && completed[2] && completed[3] && completed[4]
                && completed[6] && completed[5];
    }
}

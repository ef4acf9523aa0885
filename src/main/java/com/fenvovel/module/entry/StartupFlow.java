/*
 * Runs the application's startup sequence: it handles numbered UI actions, sends batched server
 * requests (startup, resource sync, preferences, stop lists, statistics) and reacts to their
 * results. The server callbacks onResponse, onError and onProgress all pass through routeResponse,
 * which unpacks batches and dispatches each item to onServerResponse, onFailed or handleResult. A
 * resource-sync response is not handled on the calling thread: it is wrapped in a PendingEvent,
 * queued on an EventQueueThread and signalled through syncMonitor, and its data matches what
 * onDataLoaded consumes. Progress is tracked in shared state: record-store flags 1017, 1032 and
 * 1034, the syncFlags bits, and values put under entry keys that later states read. When the
 * resource and preference parts have both finished, KEY_STARTUP_DONE is set once and state 111006
 * is scheduled.
 */
package com.fenvovel.module.entry;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.LocationManager;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.AppController;
import com.fenvovel.app.AppHolder;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.PageCache;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.location.LocationCallback;
import com.fenvovel.location.LocationFix;
import com.fenvovel.location.LocationProvider;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.BrowserDataLoader;
import com.fenvovel.module.entry.bar.LookupTable;
import com.fenvovel.module.entry.bar.RequestPayload;
import com.fenvovel.module.entry.bar.Version;
import com.fenvovel.module.entry.data.backup.SessionBackup;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.module.shareandmore.diagnostic.DiagnosticConfig;
import com.fenvovel.module.shareandmore.diagnostic.DiagnosticHub;
import com.fenvovel.module.shareandmore.diagnostic.StatusDiagnosticSource;
import com.fenvovel.serverproxy.BatchRequest;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.StatusProxy;
import com.fenvovel.serverproxy.StartupProxy;
import com.fenvovel.serverproxy.TripRecorder;
import com.fenvovel.serverproxy.TripProxy;
import com.fenvovel.serverproxy.wrapper.BrowserNodeStore;
import com.fenvovel.serverproxy.wrapper.ServerDataSync;
import com.fenvovel.serverproxy.wrapper.StopsWrapper;
import com.fenvovel.serverproxy.wrapper.TypedRecordStore;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.StringIds;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A ServerFlow that also receives location fixes for the city lookup and reads its value keys from
 * EntryKeys.
 */
public class StartupFlow extends ServerFlow implements LocationCallback, EntryKeys
{
    /**
     * Created in the constructor with this flow as its owner. Action 1 hands it to taskRunner,
     * action 7 stops it, and onDeactivate sets it to null, which is why action 7 checks it first.
     */
    StartupFlow2 mainState;
    /**
     * Written only in onDataLoaded, when the ten-second lite-start window has passed; it then
     * takes the value of returningUser.
     */
    public static boolean reconnectNeeded = false;
    /**
     * Set when the T-Mobile sync is entered again from the settings.
     */
    public static boolean isRequested = false;
    /**
     * Zero means the lite-start timer is not armed. Action 3 sets it on the lite path, and
     * onDataLoaded compares against it. For example, a launch at 1000 ms with data at 12000 ms
     * gives 11000 ≥ 10000, so state 111004 is scheduled and this is reset to 0.
     */
    protected long launchTime;
    /**
     * When true, startup step 1 marks startup done straight away, and onDataLoaded does not set
     * record flag 1024.
     */
    protected boolean returningUser;
    /**
     * Created lazily the first time completed history data is loaded in onDataLoaded, then reused
     * on later calls.
     */
    private BrowserDataLoader browserCache;
    private ThreadManager taskRunner;

    /**
     * Hook run as the last step of resetSession; it does nothing here and can be overridden
     * because it is protected.
     */
    protected void onCleanup()
    {
    }

    /**
     * Actions 6 and 17 break out of the switch into the shared tail below, which cancels pending
     * requests and starts SecondStartupDelayThread. Every other handled action returns from its
     * own case, and unknown actions do nothing.
     */
    @Override
    protected void handleAction(final int action)
    {
        switch (action) {
        case 1:
            taskRunner.addJob(mainState);
            return;

        case 3:
            // KEY_STARTUP_DONE is cleared so that the completion check in onServerResponse can set
            // it again and schedule 111006 for this run.
            this.putBoolean(KEY_STARTED, true);
            this.putBoolean(KEY_STARTUP_DONE, false);

            int tip;
            int text;
            // For one specific region string (case-insensitive), the profile value at (1,6)
            // chooses between the full and lite texts. Only the lite value also queues
            // DelayedStartTask and arms launchTime. Every other region uses the fixed ids 10879
            // and 2223.
            if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
                String rework = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory()).getValue((byte)1, (byte)6);
                if (!("TMO_lite").equalsIgnoreCase(rework)) {
                    text = StringIds.STARTUP_FULL;
                    tip = 2231;
                } else {
                    tip = 2230;
                    text = StringIds.STARTUP_LITE;
                    audioContext.getExecutor().addTask(new DelayedStartTask(this));
                    this.launchTime = System.currentTimeMillis();
                }
            } else {
                text = 10879;
                tip = 2223;
            }
            // The chosen ids are stored before step 1 sends its batch, so any state scheduled from
            // the responses can read them.
            this.putInt(KEY_STARTUP_TEXT, text);
            this.putInt(KEY_STARTUP_TIP, tip);
            this.startupStep(1);
            return;

        case 5:
            // Splash completion runs on its own thread so the action handler returns at once.
            new Thread(new SplashCompleteRunnable(this)).start();
            return;

        case 6:
            break;

        case 7:
            if (this.mainState != null) {
                this.mainState.stop();
            }

            return;

        case 9:
            // Marks the download as started, then runs step 2. Step 2 sets flag 1032 and batches
            // the startup and resource-sync requests before state 111007 is scheduled.
            this.putBoolean(KEY_DOWNLOAD_STARTED, true);
            this.startupStep(2);
            this.scheduleState(111007);
            return;

        case 10:
            // The default terms page is replaced when the region matches one of the listed region
            // strings. Comparison is case-insensitive and the first match wins, and two of the
            // regions share the same page.
            String urlBase = "http://www.mapvendor.example/include/files/terms-of-service.html";

            if ("cingular".equalsIgnoreCase(AppSettings.getInstance().region)) {
                urlBase = "http://tripplanner.example/terms";
            } else if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
                urlBase = "http://www.mapvendor.example/legal/terms-of-use.html";
            } else if ("Rogers".equalsIgnoreCase(AppSettings.getInstance().region)) {
                urlBase = "http://carrier-portal.example:8080/primary/standard_terms_page";
            } else if ("Fido".equalsIgnoreCase(AppSettings.getInstance().region)) {
                urlBase = "http://carrier-portal.example:8080/primary/standard_terms_page";
            } else if ("USCC".equalsIgnoreCase(AppSettings.getInstance().region)) {
                urlBase = "http://m.mapvendor.example/legal/terms-of-use/carrier/";
            }

            String url = urlBase;
            audioContext.getHandset().openUrl(url);
            return;

        case 11:
            // When the network status is -1, flag 1034 is saved so that later ensureStartup calls
            // go straight to performStartup. Startup then runs, the navigation service is pointed
            // at the SyncResource locator when one resolves to a URL, and the service is started.
            // Any other status only schedules 111009.
            if (AppHolder.getInstance().getNetworkStatus() == -1) {
                ServerProxyRegistry.getInstance().getRecordStore().putBoolean(1034, true);
                ServerProxyRegistry.getInstance().getRecordStore().save();
                this.performStartup();
                ConnectionInfo syncInfoRes = BaseApplication.getInstance().getServiceLocator().createHostByAction("SyncResource");

                if (syncInfoRes != null && syncInfoRes.toUrl() != null) {
                    BaseApplication.getInstance().getNavServiceApi().setLocator(syncInfoRes.toUrl());
                }

                BaseApplication.getInstance().getNavServiceApi().start();
            } else {
                this.scheduleState(111009);
            }

            return;

        case 12:
            // Aborts any in-flight resource sync and every pending connection before the delayed
            // restart thread begins.
            if (this.syncRequest != null) {
                this.syncRequest.cancel();
            }

            this.audioContext.getCommManager().cancelAll();
            new StartupDelayThread(this).start();
            return;

        case 13:
            // Opens the system location-source settings as a new task. If no activity handles it,
            // the existing fallback retries with the general settings action on the same intent,
            // and a failure there is ignored.
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            intent.setFlags(268435456);
            try {
                AndroidDataManager.getInstance().context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fall back to the general settings screen
                intent.setAction("android.settings.SETTINGS");
                try {
                    AndroidDataManager.getInstance().context.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
            // Runs whether or not a settings screen opened, so the app always pauses after this
            // action.
            AppController.getInstance().pauseInternal(true, false, null);
            return;

        case 14:
            // Repeats the GPS-enabled branch of initDiagnostics. The difference is that state
            // 111011 is scheduled here on both paths, whereas initDiagnostics schedules it only
            // after startSyncService.
            if (DisplayNameFormatter.isEnabled()) {
                this.ensureStartup();
            } else {
                this.startSyncService();
            }
            this.scheduleState(111011);
            return;

        case 16:
            // KEY_CARRIER_TERMS becomes true only for one region string and is rewritten as false
            // for all others.
            this.putBoolean(KEY_CARRIER_TERMS, "USCC".equalsIgnoreCase(AppSettings.getInstance().region));
            return;

        case 17:
            // With flag 1017 set and a backup pending, no state is scheduled. Otherwise 111013 is
            // scheduled. Both paths then fall into the shared cancel-and-restart tail.
            if (ServerProxyRegistry.getInstance().getRecordStore().getBoolean(1017) && SessionBackup.getInstance().pendingSend) {
                break;
            }
            this.scheduleState(111013);
            break;

        default:
            return;
        }

        // Shared tail for actions 6 and 17: the same cancellation as action 12, but followed by
        // SecondStartupDelayThread.
        if (this.syncRequest != null) {
            this.syncRequest.cancel();
        }

        this.audioContext.getCommManager().cancelAll();
        new SecondStartupDelayThread(this).start();
    }
    /**
     * Resource-sync request created by startSync. It is null until startSync runs, is cancelled by
     * action 12 and the shared tail, and onDataLoaded checks whether it has been cancelled.
     */
    private TripProxy syncRequest = null;
    /**
     * Stays true until the first onServerResponse or onFailed call. While it is true, handleResult
     * asks CommManager to check the login.
     */
    private boolean firstResult = true;
    /**
     * Set when step 1 sends its batch. onDataLoaded reports the elapsed time as stat 740 value
     * 13002 only when this is positive. For example, 5000 at step 1 and 8500 at load gives "3500".
     */
    private long startupTimestamp = -1L;
    /**
     * Bit 1 means the resource part is done and bit 2 means the preference part is done.
     * isSyncComplete sets the bits and nothing in this class clears them.
     */
    private int syncFlags = 0;
    /**
     * Slots 0, 1 and 2 hold first name, last name and email, mirroring profile strings 25, 26 and
     * 24. They are filled from the preference response and written back to the profile in
     * onDataLoaded.
     */
    protected String[] userInfo = {
            "", "", "", ""
            };

    /**
     * Consumes one resource-sync result. Each node in tiles is stored or assembled by the prefix
     * of its identifier, and completed history and favorite sets are turned into bundles.
     * Preference data is kept as record 1019. When previous is 1, the session is finalised; any
     * other value only resets the node store.
     */
    public final void onDataLoaded(DataBuffer tiles, DataBuffer basemap, int previous) {
        // A sync cancelled by a user action or a restart drops its late data here.
        if (this.syncRequest.isCancelled()) return;

        TypedRecordStore store = ServerProxyRegistry.getInstance().getRecordStore();

        if (tiles != null) {
            final BrowserNodeStore nodeStore = ServerProxyRegistry.getInstance().getNodeStore();

            if (tiles != null) {
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    // The first string of each child node is its identifier, which decides where
                    // the node goes.
                    DataBuffer node = tiles.getChild(i);
                    String identifier = node.readString(0);

                    // While a backup is pending, every node is parked raw in browserStore under
                    // its identifier's hash, and no parsing happens.
                    if (SessionBackup.getInstance().pendingSend) {
                        nodeStore.browserStore.put(Integer.valueOf(identifier.hashCode()), node.toByteArray());
                    } else if (identifier.startsWith("Common.image.bin.browser.node")) {
                        nodeStore.nextId = Integer.parseInt(identifier.substring(identifier.lastIndexOf("_") + 1));
                        nodeStore.historyStore.put(Integer.valueOf(identifier.hashCode()), node.toByteArray());
                    } else if (identifier.startsWith("res_core_ri_image.client.node")) {
                        // Same scheme as history, but the expected total goes to retryCount and
                        // the node to favoriteStore.
                        nodeStore.retryCount = Integer.parseInt(identifier.substring(identifier.lastIndexOf("_") + 1));
                        nodeStore.favoriteStore.put(Integer.valueOf(identifier.hashCode()), node.toByteArray());
                    } else {
                        // For an identifier "x.ab.part_3", the suffix is "part_3" and the part
                        // number is 3. The group id is the text up to one character before the
                        // last dot.
                        String suffix = identifier.substring(identifier.lastIndexOf(".") + 1);

                        // Parts of a split bundle are kept until the last one arrives
                        if (suffix != null && suffix.startsWith("part")) {
                            int part = Integer.parseInt(suffix.substring(suffix.lastIndexOf("_") + 1));
                            String id = identifier.substring(0, identifier.lastIndexOf(".") - 1);

                            // The pool of pending part identifiers per group is created on first
                            // use and lives in the shared node store, so it survives across calls.
                            if (nodeStore.cache == null) {
                                nodeStore.cache = new Hashtable();
                            }

                            Vector pool = (Vector)nodeStore.cache.get(id);

                            if (pool == null) {
                                pool = new Vector();
                            }

                            // The arriving node completes its group when the pool already holds
                            // part-1 entries. For example, two stored parts plus an arriving
                            // part_3 are merged and processed, and the group is dropped from the
                            // cache.
                            if (pool.size() == part - 1) {
                                DataBuffer buffer = nodeStore.removeNodes(pool);

                                buffer.appendChild(node);
                                processBarBundles(buffer);

                                nodeStore.cache.remove(id);
                            } else {
                                // An earlier part is remembered by identifier, and its bytes are
                                // kept in browserStore until the final part arrives.
                                pool.add(identifier);
                                nodeStore.cache.put(id, pool);
                                nodeStore.browserStore.put(Integer.valueOf(identifier.hashCode()), node.toByteArray());
                            }
                        } else {
                            // A node that is not split is wrapped alone in a fresh buffer so
                            // processBarBundles can treat it like any bundle.
                            DataBuffer buffer = BaseApplication.getInstance().getDataFactory().createBuffer();

                            buffer.appendChild(node);
                            processBarBundles(buffer);
                        }

                        // After each ordinary node, any data held by the resource manager is
                        // loaded through the node store's own loader and then cleared, so it is
                        // loaded only once.
                        if (ResourceManager.getInstance().getCachedData() != null) {
                            if (nodeStore.browserState == null) {
                                nodeStore.browserState = new BrowserDataLoader(BaseApplication.getInstance().getDataFactory());
                            }

                            nodeStore.browserState.loadBrowserData(false, ResourceManager.getInstance().getCachedData());
                            ResourceManager.getInstance().clearCachedData();
                        }
                    }
                }
            }

            BrowserNodeStore nodes = ServerProxyRegistry.getInstance().getNodeStore();
            boolean resourceAll = false;

            // The history set is complete when a non-zero expected count equals the stored count,
            // for example nextId 3 with 3 entries.
            if (nodes.nextId != 0 && nodes.nextId == nodes.historyStore.size()) {
                resourceAll = true;
            }

            if (resourceAll) {
                // The history nodes are rebuilt into one buffer and cleared before processing, so
                // the same set is not processed twice. The resulting cached data goes through this
                // flow's own loader.
                DataBuffer buffer = ServerProxyRegistry.getInstance().getNodeStore().buildHistoryData();
                ServerProxyRegistry.getInstance().getNodeStore().clearHistory();
                processBarBundles(buffer);

                if (browserCache == null) {
                    browserCache = new BrowserDataLoader(BaseApplication.getInstance().getDataFactory());
                }

                browserCache.loadBrowserData(false, ResourceManager.getInstance().getCachedData());
                ResourceManager.getInstance().clearCachedData();
            }

            nodes = ServerProxyRegistry.getInstance().getNodeStore();
            resourceAll = false;

            // Favorites use the same completeness test as history, but their bundles are only
            // processed, with no browser data load.
            if (nodes.retryCount != 0 && nodes.retryCount == nodes.favoriteStore.size()) {
                resourceAll = true;
            }

            if (resourceAll) {
                DataBuffer buffer = ServerProxyRegistry.getInstance().getNodeStore().buildFavoriteData();
                ServerProxyRegistry.getInstance().getNodeStore().favoriteStore.clear();
                processBarBundles(buffer);
            }
        }

        if (basemap != null) {
            store.put(1019, basemap);
        }

        // A value of 1 marks the last delivery of a sync and triggers the session wrap-up. Other
        // values only reset the node store.
        if (previous == 1) {
            // Leaving offline mode copies the current user data into the data-sync store.
            if (ServerProxyRegistry.getInstance().offline) {
                ServerProxyRegistry.getInstance().offline = false;
                ServerDataSync sync = ServerProxyRegistry.getInstance().getDataSync();
                sync.copyData(sync, ServerProxyRegistry.getInstance().getUserData());
            }

            // The backup flag is read and cleared before loading. A second loadBundles pass with
            // its last argument true then runs only if a backup had been pending.
            boolean backup = SessionBackup.getInstance().pendingSend;

            if (backup) {
                SessionBackup.getInstance().pendingSend = false;
            }

            processBarBundles(ServerProxyRegistry.getInstance().getNodeStore().loadBundles(false, false));

            if (backup) {
                processBarBundles(ServerProxyRegistry.getInstance().getNodeStore().loadBundles(false, true));
            }

            // Flag 1024 is set only for new users. Flag 1017, which startSync cleared at the
            // start, now records a finished sync, and action 17 reads it.
            if (!returningUser) {
                store.putBoolean(1024, true);
            }

            store.putBoolean(1017, true);

            // Builds a StartupSyncTask without a context and interrupts it at once; any exception
            // is swallowed.
            try {
                StartupSyncTask instance = new StartupSyncTask(null, null);
                instance.interrupt();
            } catch (Exception e) {
            }

            // The diagnostic handler is replaced, and the server's DIAGNOSTIC_TOOLS text is
            // applied only when it is non-empty; otherwise the current configuration stays.
            DiagnosticHub.getInstance().setHandler(new StatusDiagnosticSource());

            String value = ServerProxyRegistry.getInstance().getConfig().getValue("DIAGNOSTIC_TOOLS");

            if (value != null && value.length() > 0) {
                DiagnosticConfig.getInstance().setConfigText(value);
            }

            ServerProxyRegistry.getInstance().getUserData().refresh();

            // When not suppressed, this requests a location fix, reloads service locators and
            // resets the session. If the lite timer has run ten seconds or more, state 111004 is
            // scheduled; otherwise FlagUpdateTask is queued. A cleanup thread starts either way.
            if (!this.isSuppressed()) {
                this.interrupt();
                CommManager.getInstance().loadServiceLocators();
                this.resetSession(false);

                if (launchTime > 0 && System.currentTimeMillis() - launchTime >= 10000L) {
                    this.scheduleState(111004);
                    reconnectNeeded = returningUser;
                    launchTime = 0L;
                } else {
                    audioContext.getExecutor().addTask(new FlagUpdateTask(this));
                }

                new Thread(new CleanupRunnable(this)).start();

                // After KEY_STARTED, the names and email gathered from the preference response are
                // saved to the profile. Stat 740 then gets value 13003 set to "1", plus the
                // startup duration if step 1 recorded a time.
                if (this.isSet(KEY_STARTED)) {
                    ServerProxyRegistry.getInstance().getProfile().setString(25, userInfo[0]);
                    ServerProxyRegistry.getInstance().getProfile().setString(26, userInfo[1]);
                    ServerProxyRegistry.getInstance().getProfile().setString(24, userInfo[2]);
                    ServerProxyRegistry.getInstance().getProfile().save();
                    StatContainer stat = StatHolder.instance;
                    if (stat.hasStat(740)) {
                        Stat record = stat.getStat(740);
                        if (record != null) {
                            record.setValue(13003L, "1");
                            if (this.startupTimestamp > 0L) {
                                record.setValue(13002L, "" + (System.currentTimeMillis() - this.startupTimestamp));
                            }
                        }
                    }
                }
            } else {
                this.resetSession(false);
            }

            // Runs on both the suppressed and unsuppressed paths, so the profile reflects the
            // saves above.
            ServerProxyRegistry.getInstance().getProfile().reload();
        } else {
            ServerProxyRegistry.getInstance().getNodeStore().reset();
        }
    }

    @Override
    public final void onResponse(ServerRequest request, int status) {
        this.routeResponse(request, status, 0);
    }

    @Override
    public final void onError(ServerRequest request, int status) {
        this.routeResponse(request, status, 1);
    }

    @Override
    public final void onProgress(ServerRequest request, int status, int progress) {
        // Progress is handled like a result with state 0; the progress value itself is not passed
        // on.
        this.routeResponse(request, status, 2);
    }

    // Batched requests are unpacked and each item is handled on its own
    private void routeResponse(ServerRequest request, int status, int kind) {
        if (request instanceof BatchRequest) {
            BatchRequest batch = (BatchRequest)request;
            // For a batch, the status argument serves as the index into the batch items. Only a
            // Vector entry is unpacked, and each inner request's proxy and method replace the
            // request and status.
            if (batch.getItems().elementAt(status) instanceof Vector) {
                Vector items = (Vector)batch.getItems().elementAt(status);

                for (int index = 0; index < items.size(); ++index) {
                    com.fenvovel.serverproxy.impl.ServerRequest item = (com.fenvovel.serverproxy.impl.ServerRequest)items.elementAt(index);
                    if (kind == 0) {
                        this.onServerResponse(item.proxy, item.method);
                    } else if (kind == 1) {
                        this.onFailed(item.proxy, item.method);
                    } else if (kind == 2) {
                        this.handleResult(item.proxy, item.method, 0);
                    }
                }
            }
        } else if (kind == 0) {
            this.onServerResponse(request, status);
        } else if (kind == 1) {
            this.onFailed(request, status);
        } else if (kind == 2) {
            this.handleResult(request, status, 0);
        }
    }

    @Override
    public final boolean isActive() {
        // Returns whatever setEnabled(false) on the audio context returns, so each call also
        // applies that setting.
        return audioContext.setEnabled(false);
    }

    /**
     * Status 0 uses the fresh fix. Status 1 falls back to the location client's last fix, but only
     * when no cities are cached. Either way, a city lookup is sent only if the city store reports
     * that the position needs an update, and other statuses are ignored.
     */
    @Override
    public final void onLocationResult(LocationFix fix, int status) {
        if (status == 0) {
            if (fix != null && fix.getPosition() != null) {
                int latitude = fix.getPosition().getLatitude();
                int longitude = fix.getPosition().getLongitude();
                if (ServerProxyRegistry.getInstance().getCityStore().needsUpdate(latitude, longitude)) {
                    this.loadCities(latitude, longitude);
                }
            }
        } else if (status == 1) {
            Vector cities = ServerProxyRegistry.getInstance().getCityStore().getCities();
            if (cities == null || cities.size() <= 0) {
                LocationFix lastFix = BaseApplication.getInstance().getLocationClient().getLocation();
                if (lastFix != null && lastFix.getPosition() != null) {
                    int latitude = lastFix.getPosition().getLatitude();
                    int longitude = lastFix.getPosition().getLongitude();
                    if (ServerProxyRegistry.getInstance().getCityStore().needsUpdate(latitude, longitude)) {
                        this.loadCities(latitude, longitude);
                    }
                }
            }
        }
    }

    /**
     * Sends a CacheCities request with this flow as listener, so its reply arrives in
     * onServerResponse as a TripRecorder.
     */
    private void loadCities(int latitude, int longitude) {
        TripRecorder request = audioContext.getModule()
            .createAddressRequest(BaseApplication.getInstance().getServiceLocator().createHostByAction("CacheCities"), audioContext.getCommManager(), audioContext.getDataFactory(), audioContext.getAddressStore(), audioContext.getAddressFactory(), audioContext.getPoiManager(), audioContext.getStopManager(), this);
        request.cacheCities(latitude, longitude);
    }

    /**
     * Does nothing without credentials. The startup time from the stops wrapper goes out directly,
     * or as batch item method 1 with that time as its single Long parameter.
     */
    void requestStartup(BatchRequest batch) {
        if (hasCredentials()) {
            StartupProxy startup = audioContext.getModule().createSyncRequest(BaseApplication.getInstance().getServiceLocator().createHostByAction("Startup"), audioContext.getCommManager(), audioContext.getDataFactory(), this);
            long time = ServerProxyRegistry.getInstance().getStopsWrapper().getTime(true);

            if (batch == null) {
                startup.send(time);
            } else {
                com.fenvovel.serverproxy.impl.ServerRequest item = new com.fenvovel.serverproxy.impl.ServerRequest("Startup", startup);
                item.method = 1;
                item.params = new Vector();
                item.params.addElement(new Long(time));
                batch.add(item);
            }

        }
    }

    /**
     * The reply arrives as a StatusProxy. On success, and with the formatter disabled, it leads to
     * ensureStartup.
     */
    protected final void startSyncService() {
        audioContext.getModule()
            .createFeedbackRequest(BaseApplication.getInstance().getServiceLocator().createHostByAction("SyncServiceLocator"), audioContext.getCommManager(), audioContext.getDataFactory(), this).send();
    }

    /**
     * Flushes resources 0 and 1, pauses the browser core, clears user data and saves the record
     * store before the subclass cleanup hook. The argument is not read.
     */
    private void resetSession(boolean keepReminder) {
        ResourceManager.getInstance().getResource(0).flush();
        ResourceManager.getInstance().getResource(1).flush();
        BrowserCore.getInstance().onPause();
        ServerProxyRegistry.getInstance().getUserData().clear();
        ServerProxyRegistry.getInstance().getRecordStore().save();
        this.onCleanup();
    }

    protected final void startSync(BatchRequest batch) {
        // Flag 1017 is saved as false before the request goes out. It stays false until
        // onDataLoaded finishes a delivery with previous 1.
        ServerProxyRegistry.getInstance().getRecordStore().putBoolean(1017, false);
        ServerProxyRegistry.getInstance().getRecordStore().save();
        this.syncRequest = audioContext.getModule().createSessionRequest(BaseApplication.getInstance().getServiceLocator().createHostByAction("SyncResource"), audioContext.getCommManager(), audioContext.getDataFactory(), this);
        if (batch == null) {
            this.syncRequest.send();
        } else {
            // Inside a batch, the request is only prepared and the batch sends it; alone, it sends
            // itself.
            this.syncRequest.prepare();
            batch.add(new com.fenvovel.serverproxy.impl.ServerRequest("SyncResource", this.syncRequest));
        }

    }

    /**
     * Nothing is sent when no stats are collected. A null sequence uses the stat container's name;
     * performStartup passes "-1" while the app is closing. In a batch, the request is method 3
     * with the encoded stats and the sequence as parameters.
     */
    public void reportMis(BatchRequest batch, String sequence) {
        StatContainer stat = StatHolder.instance;
        if (stat.getSize() != 0) {
            ConnectionInfo info = BaseApplication.getInstance().getServiceLocator().createHostByAction("MISReporting");
            ProfileStore proxy = audioContext.getModule().createLoginRequest(info, audioContext.getCommManager(), audioContext.getDataFactory(), this);
            String seqNumbers = sequence == null ? stat.getName() : sequence;
            DataBuffer[] bufs = PageCache.encodeStats(stat.getStats(), audioContext.getDataFactory());
            if (batch == null) {
                proxy.reportMIS(bufs, seqNumbers);
            } else {
                com.fenvovel.serverproxy.impl.ServerRequest item = new com.fenvovel.serverproxy.impl.ServerRequest("MISReporting", proxy);
                item.method = 3;
                item.params = new Vector();
                item.params.addElement(bufs);
                item.params.addElement(seqNumbers);
                batch.add(item);
            }
        }
    }

    /**
     * Requires credentials. An initial sync sends an empty table with scope 0 (batch method 1). A
     * later sync sends scope 1 (method 2) and includes names and email only when the profile has
     * unsaved changes.
     */
    protected void syncPreferences(boolean initial, BatchRequest batch) {
        if (hasCredentials()) {
            ConnectionInfo info = BaseApplication.getInstance().getServiceLocator().createHostByAction("SyncPreference");
            ProfileStore proxy = audioContext.getModule().createLoginRequest(info, audioContext.getCommManager(), audioContext.getDataFactory(), this);
            Hashtable preferences = new Hashtable();
            if (!initial
                && ServerProxyRegistry.getInstance().getProfile().hasChanges()) {
                preferences.put("FIRSTNAME", ServerProxyRegistry.getInstance().getProfile().getString(25));
                preferences.put("LASTNAME", ServerProxyRegistry.getInstance().getProfile().getString(26));
                preferences.put("EMAIL", ServerProxyRegistry.getInstance().getProfile().getString(24));
            }

            if (batch == null) {
                byte dataScope = initial ? (byte)0 : (byte)1;
                proxy.syncPreference(dataScope, preferences);
            } else {
                com.fenvovel.serverproxy.impl.ServerRequest item = new com.fenvovel.serverproxy.impl.ServerRequest("SyncPreference", proxy);
                item.method = initial ? 1 : 2;
                item.params = new Vector();
                byte dataScope = initial ? (byte)0 : (byte)1;
                item.params.addElement(new Byte(dataScope));
                item.params.addElement(preferences);
                batch.add(item);
            }

        }
    }

    /**
     * Each call builds one Startup batch and always sends it, even when nothing was added. Step 1
     * records the start time, fetches all stops unless flag 1032 is set, and starts the initial
     * preference sync. Step 2 sets 1032 and adds the startup and resource-sync requests. Any other
     * step sends an empty batch.
     */
    protected final void startupStep(final int step) {
        ConnectionInfo info = BaseApplication.getInstance().getServiceLocator().createHostByAction("Startup");
        BatchRequest batch = audioContext.getModule().createBatchRequest(info, audioContext.getCommManager(), audioContext.getDataFactory(), this);
        if (step == 1) {
            this.startupTimestamp = System.currentTimeMillis();

            if (!ServerProxyRegistry.getInstance().getRecordStore().getBoolean(1032)) {
                TripRecorder stops = audioContext.getModule()
                    .createAddressRequest(BaseApplication.getInstance().getServiceLocator().createHostByAction("FetchAllStops"), audioContext.getCommManager(), audioContext.getDataFactory(), audioContext.getAddressStore(), audioContext.getAddressFactory(), audioContext.getPoiManager(), audioContext.getStopManager(), this);
                if (batch == null) {
                    stops.fetchAllStops();
                } else {
                    com.fenvovel.serverproxy.impl.ServerRequest item = new com.fenvovel.serverproxy.impl.ServerRequest("FetchAllStops", stops);
                    item.method = 3;
                    batch.add(item);
                }
            }

            this.syncPreferences(true, batch);
            // Returning users skip waiting for the sync and move on to state 111006 at once.
            if (this.returningUser) {
                this.putBoolean(KEY_STARTUP_DONE, true);
                this.scheduleState(111006);
            }
        } else if (step == 2) {
            ServerProxyRegistry.getInstance().getRecordStore().putBoolean(1032, true);
            ServerProxyRegistry.getInstance().getRecordStore().save();
            this.requestStartup(batch);
            this.startSync(batch);
        }

        batch.send();
    }

    static final Object syncMonitor = new Object();

    EventQueueThread workerThread;

    public void handleResult(ServerRequest request, int rc, int state) {
        // Read once up front so the trip handling and the progress forwarding below use the same
        // value.
        final boolean showBar = this.getBoolean(KEY_STARTED, false);

        if (firstResult) {
            CommManager.getInstance().checkLogin();
        }

        if (request instanceof TripProxy) {
            // A resource-sync result stops that request and clears offline mode. A pending backup
            // is then restored; otherwise, after KEY_STARTED, the node store is reset and the
            // record store saved.
            request.cancel();
            ServerProxyRegistry.getInstance().offline = false;

            if (SessionBackup.getInstance().pendingSend) {
                syncAccountData();
            } else if (showBar) {
                ServerProxyRegistry.getInstance().getNodeStore().reset();
                ServerProxyRegistry.getInstance().getRecordStore().save();
            }
        }

        // The MIS report and the preference sync both use ProfileStore, so rc 3 from either
        // clears the collected stats.
        if (request instanceof ProfileStore && rc == 3) {
            StatHolder.instance.clear();
        }

        // Progress reaches the base class for non-StatusProxy requests only after KEY_STARTED,
        // and always for StatusProxy.
        if (!(request instanceof StatusProxy) && showBar) {
            super.onProgress(request, rc, state);
        } else if (request instanceof StatusProxy) {
            super.onProgress(request, rc, state);
        }
    }

    /**
     * Records that a result arrived, handles the request by its type, and then runs the shared
     * completion check for every request.
     */
    public void onServerResponse(ServerRequest request, int status) {
        this.firstResult = false;
        ServerProxyRegistry.getInstance().getRecordStore();
        if (request instanceof TripProxy) {
            TripProxy trip = (TripProxy)request;
            if (trip.isCancelled()) {
                return;
            }

            // A dead or missing worker is replaced before queueing, so the event always lands on a
            // running thread.
            if (this.workerThread == null || !this.workerThread.isAlive()) {
                this.workerThread = new EventQueueThread(this);
                this.workerThread.start();
            }

            // The trip's data and its sync state (1 once the response is handled: onDataLoaded's
            // completion work) are captured in the event before clearData(). The worker thread is
            // recreated if it has died.
            PendingEvent event = new PendingEvent(this, trip.getResourceData(), trip.getPreferenceData(), trip.getSyncState());
            trip.clearData();
            EventQueueThread thread = this.workerThread;
            // The queue is created on first use. The worker is then woken through the shared
            // monitor, whose lock Java requires to be held for notify.
            if (thread.queue == null) {
                thread.queue = new Vector();
            }
            thread.queue.add(event);

            synchronized(syncMonitor) {
                syncMonitor.notify();
            }
        } else if (request instanceof StatusProxy) {
            // A successful status reply leads to ensureStartup only while the formatter is
            // disabled.
            if (status == 1 && !DisplayNameFormatter.isEnabled()) {
                this.ensureStartup();
            }
        } else if (request instanceof StartupProxy) {
            // A successful startup reply only triggers a new location request.
            if (status == 1) {
                this.interrupt();
            }
        } else if (request instanceof TripRecorder) {
            // Status 1 stores the stop timestamp when it is non-zero. Status 3 turns the wrapper's
            // origin and destination stops into type-1 addresses and sets each one's status to 0
            // after adding it.
            if (status == 1) {
                TripRecorder stops = (TripRecorder)request;
                if (stops.getTimestamp() != 0L) {
                    ServerProxyRegistry.getInstance().getStopsWrapper().setTime(true, stops.getTimestamp());
                }
            } else if (status == 3) {
                StopsWrapper wrapper = ServerProxyRegistry.getInstance().getStopsWrapper();
                Stop origin = wrapper.getOrigin();
                Stop destination = wrapper.getDestination();
                if (origin != null) {
                    Address address = this.audioContext.getAddressFactory().create();
                    address.setStop(origin);
                    address.setName(origin.getName());
                    address.setType(1);
                    this.audioContext.getAddressStore().add(address);
                    address.setStatus(0);
                }

                if (destination != null) {
                    Address address = this.audioContext.getAddressFactory().create();
                    address.setStop(destination);
                    address.setName(destination.getName());
                    address.setType(1);
                    this.audioContext.getAddressStore().add(address);
                    address.setStatus(0);
                }
            }
        } else if (request instanceof ProfileStore && status == 1) {
            // The local profile values are captured into userInfo first, so they stay in place
            // wherever the rules below keep the local value.
            Hashtable preferences = ((ProfileStore)request).getPreferences();
            if (preferences != null) {
                Object newFirstName = preferences.get("FIRSTNAME");
                Object newLastName = preferences.get("LASTNAME");
                Object newEmail = preferences.get("EMAIL");
                String firstName = ServerProxyRegistry.getInstance().getProfile().getString(25);
                String lastName = ServerProxyRegistry.getInstance().getProfile().getString(26);
                String email = ServerProxyRegistry.getInstance().getProfile().getString(24);
                this.userInfo[0] = firstName;
                this.userInfo[1] = lastName;
                this.userInfo[2] = email;
                boolean started = this.getBoolean(KEY_STARTED, false);
                // Server values only replace local ones that are still empty
                if (!started || started && firstName.length() == 0 && lastName.length() == 0) {
                    if (newFirstName != null) {
                        this.userInfo[0] = (String)newFirstName;
                        ServerProxyRegistry.getInstance().getProfile().setString(25, (String)newFirstName);
                    }

                    if (newLastName != null) {
                        this.userInfo[1] = (String)newLastName;
                        ServerProxyRegistry.getInstance().getProfile().setString(26, (String)newLastName);
                    }
                }

                // Email follows its own rule. Before KEY_STARTED it is taken from the server
                // whenever the server sent one. After that, only when the local email is empty.
                if (newEmail != null && (!started || email.length() == 0)) {
                    this.userInfo[2] = (String)newEmail;
                    ServerProxyRegistry.getInstance().getProfile().setString(24, (String)newEmail);
                }

                // The changed flag is cleared, so a later non-initial syncPreferences does not
                // resend values that just came from the server.
                ServerProxyRegistry.getInstance().getProfile().setChanged(false);
                ServerProxyRegistry.getInstance().getProfile().save();
            }
        }

        // Reached for every request type. KEY_STARTUP_DONE ensures 111006 is scheduled at most
        // once per run, until action 3 clears it.
        if (this.isSyncComplete(request, status)) {
            boolean done = this.getBoolean(KEY_STARTUP_DONE, false);
            if (!done) {
                this.putBoolean(KEY_STARTUP_DONE, true);
                this.scheduleState(111006);
            }
        }

    }

    // Both the resource part (bit 1) and the preference part (bit 2) must be finished
    protected final boolean isSyncComplete(ServerRequest request, int status) {
        if (!this.isSuppressed()) {
            // Bit 1 is also set when flag 1032 is recorded and the current state equals one fixed
            // constant. Status 3 from any request sets bit 1 too. For example, a preference
            // success gives 2, and a later status 3 makes it 3, so the method returns true.
            if (ServerProxyRegistry.getInstance().getRecordStore().getBoolean(1032) && currentState == -2147472642) {
                syncFlags |= 1;
            }

            if (status == 3) {
                syncFlags |= 1;
            } else if (request instanceof ProfileStore && status == 1) {
                syncFlags |= 2;
            }
        }

        return syncFlags == 3;
    }

    /**
     * Copies the stop plugin's resolved data into flow keys, installs a StartupSyncTask as the
     * controller handler and waits 300 ms. It then branches: GPS off schedules 111010; with the
     * formatter enabled it goes to ensureStartup; otherwise it starts the sync service and
     * schedules 111011. Diagnostic configuration is applied on every path.
     */
    protected void initDiagnostics() {
        FenvoVel.exitRequested = DisplayNameFormatter.isEnabled();

        StopPlugin.getInstance().resolveStops();
        this.put(KEY_PLUGIN_STOPS, StopPlugin.getInstance().getStops());
        this.put(KEY_PLUGIN_DESTINATION, StopPlugin.getInstance().getDestinationStop());
        this.put(KEY_PLUGIN_NAME, StopPlugin.getInstance().getName());
        this.put(KEY_PLUGIN_RETURN_SCREEN, StopPlugin.getInstance().getReturnScreen());
        this.put(KEY_PLUGIN_CATEGORY, StopPlugin.getInstance().getCategory());
        this.putBoolean(KEY_PLUGIN_HIDDEN, StopPlugin.getInstance().isHidden());

        StartupSyncTask task = new StartupSyncTask(this.audioContext, null);
        AppController.getInstance().handler = task;
        try {
            Thread.sleep(300);
        } catch (Exception e) {
        }

        if (!isGpsEnabled()) {
            this.scheduleState(111010);
        } else if (DisplayNameFormatter.isEnabled() == true) {
            this.ensureStartup();
        } else {
            this.startSyncService();
            this.scheduleState(111011);
        }

        DiagnosticHub.getInstance().setHandler(new StatusDiagnosticSource());

        String text = ServerProxyRegistry.getInstance().getConfig().getValue("DIAGNOSTIC_TOOLS");

        if (text == null || text.length() == 0) {
            // Comma-separated entries of the form "label::n", for example "Phone Number::1". One
            // entry instead carries fixed text between its colons and no number.
            text = ("Phone Number" + ':' + ':' + '1' + ',' + "Service Plan Code" + ':'
                    + ':' + '2' + ',' + "GPS Status" + ':' + ':' + '3' + ',' + "Network Status"
                    + ':' + ':' + '4' + ',' + "Location Permission" + ':' + ':' + '5'
                    + ',' + "Netguard Setting" + ':' + "Not Available" + ':' + ','
                    + "Data Roaming Status" + ':' + ':' + '6' + ',' + "Airplane Mode"
                    + ':' + ':' + '7' + ',' + "Data Service" + ':' + ':' + '8' + ','
                    + "Battery Level" + ':' + ':' + '9');
        }

        DiagnosticConfig.getInstance().setConfigText(text);
    }

    /**
     * Flag 1034 is saved by action 11. When it is set, startup runs directly; otherwise state
     * 111008 is scheduled.
     */
    protected void ensureStartup() {
        if (ServerProxyRegistry.getInstance().getRecordStore().getBoolean(1034)) {
            this.performStartup();
        } else {
            this.scheduleState(111008);
        }
    }

    /**
     * Schedules 111003, requests a location fix, and sends one batch holding the startup request
     * and the initial preference sync. The batch also carries a MIS report with sequence "-1" if
     * the app is closing.
     */
    protected final void performStartup() {
        this.scheduleState(111003);
        ConnectionInfo info = BaseApplication.getInstance().getServiceLocator().createHostByAction("Startup");
        BatchRequest batch = audioContext.getModule().createBatchRequest(info, audioContext.getCommManager(), audioContext.getDataFactory(), this);
        this.interrupt();
        this.requestStartup(batch);
        this.syncPreferences(true, batch);
        if (AppController.getInstance().closing) {
            this.reportMis(batch, "-1");
        }

        batch.send();
    }

    /**
     * Returns false here, so onDataLoaded and isSyncComplete take their full paths; a subclass can
     * change this.
     */
    protected boolean isSuppressed() {
        return false;
    }

    final void loadMenuLabels() {
        UiFactory screen = (UiFactory)AppContext.getInstance().getScreen();
        ResourceStore prov = audioContext.getResourceManager();
        // When settings are not ready, getInstance is called and its result discarded.
        if (!AppSettings.getInstance().ready) {
            AppSettings.getInstance();
        }

        // The main text and four widgets are built from fixed resource ids, using the current
        // screen as factory.
        String findStr = audioContext.getResourceManager().getString(2200);
        Display2 discoverStr = screen.createWidgetA(12, 0, prov);
        Display2 setupStr = screen.createWidgetA(10858, 0, prov);
        Display2 aboutStr = screen.createWidgetA(10861, 0, prov);
        Display2 exitStr = screen.createWidgetA(10859, 0, prov);

        // The main screen's text and images, under the keys buildMainScreen reads them by.
        this.put(KEY_MAIN_TEXT, findStr);
        this.put(KEY_BACKGROUND, discoverStr);
        this.put(KEY_TELE_ATLAS_LOGO, setupStr);
        this.put(KEY_PROVIDER_LOGO, aboutStr);
        this.put(KEY_CORNER_LOGO, exitStr);
        // Scheduled only after every value is stored, so state 111001 finds them.
        this.scheduleState(111001);
    }

    /**
     * Marks the first result as seen, cancels the request, reports status (1,100) and stores the
     * request's error message under KEY_ERROR_MESSAGE before any type-specific handling.
     */
    public void onFailed(ServerRequest request, int statCode) {
        this.firstResult = false;
        boolean basemap = this.getBoolean(KEY_STARTED, false);
        request.cancel();
        super.onStatus(request, (byte)1, (byte)100);
        String errMsg = request.getErrorMessage();
        this.put(KEY_ERROR_MESSAGE, errMsg);

        if (request instanceof TripProxy) {
            // A failed resource sync leaves offline mode. With a backup pending, the backup is
            // restored and the error forwarded. After KEY_STARTED, the node store is reset and the
            // error forwarded. Otherwise it reports nothing further.
            ServerProxyRegistry.getInstance().offline = false;

            if (SessionBackup.getInstance().pendingSend) {
                syncAccountData();
                super.onError(request, statCode);
                return;
            }

            if (basemap) {
                ServerProxyRegistry.getInstance().getNodeStore().reset();
                ServerProxyRegistry.getInstance().getRecordStore().save();
                super.onError(request, statCode);
                return;
            }
        }

        // The listed request types report no error through the base class from this point; only a
        // trip failure handled above does. Other types are passed on, and a StatusProxy
        // gets a fixed message first.
        if (!(request instanceof TripProxy) && !(request instanceof StatusProxy)
                && !(request instanceof TripRecorder) && !(request instanceof ProfileStore)
                && !(request instanceof StartupProxy)) {
            if (request instanceof StatusProxy) {
                ((StatusProxy)request).setLocator("Unknown Error. Please try again later.");
            }
            super.onError(request, statCode);
        }
    }

    final void notifyStatus() {
        // The welcome state 111005 is chosen when KEY_SHOW_WELCOME is set; otherwise state 111002
        // is scheduled.
        if (this.isSet(KEY_SHOW_WELCOME)) {
            this.scheduleState(111005);
        } else {
            this.scheduleState(111002);
        }

    }

    /**
     * Submits a pending backup, restores session data and reloads the profile. A non-blank session
     * name is stored at lookup (0,7); the text before its first comma then becomes profile int 4.
     * For example, "415,East" gives 415, and "4a5" gives the default 203.
     */
    static void syncAccountData() {
        if (SessionBackup.getInstance().pendingSend) {
            SessionBackup.getInstance().submitBackup(true);
        }

        SessionBackup.getInstance().restoreData();

        ServerProxyRegistry.getInstance().getProfile().reload();

        SessionBackup session = SessionBackup.getInstance();
        LookupStore props = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory());
        String value = session.name;

        if (value != null && value.trim().length() != 0) {
            props.putValue((byte)0, (byte)7, value);

            int index = value.indexOf(",");

            if (index > 0) {
                value = value.substring(0, index);
            }

            // A value that is not purely numeric falls back to the default code
            char[] name = value.trim().toCharArray();
            for (int i = 0; i < name.length; i++) {
                if (!Character.isDigit(name[i])) {
                    value = "203";
                }
            }

            ServerProxyRegistry.getInstance().getProfile().setInt(4, Integer.parseInt(value.trim()));
            ServerProxyRegistry.getInstance().getProfile().save();
        }
    }

    /**
     * Asks the platform location service whether its GPS provider is enabled.
     */
    protected static boolean isGpsEnabled() {
        LocationManager locationMgr = (LocationManager)AndroidDataManager.getInstance().context
            .getSystemService("location");
        return locationMgr.isProviderEnabled("gps");
    }


    /**
     * The startup state object is built here with this flow, so it exists before any action runs.
     */
    public StartupFlow(AudioHost audioContext, ThreadManager taskRunner) {

        super(audioContext);
        this.taskRunner = taskRunner;
        this.mainState = new StartupFlow2(audioContext, this);
    }

    @Override
    protected final void onDeactivate() {
        super.onDeactivate();
        // Dropping the state object makes a later action 7 skip the stop call.
        this.mainState = null;
    }

    /**
     * Needs credentials. If no fix is available within the given limits, the provider is refreshed
     * first. The new request reports back to onLocationResult, and any exception is swallowed.
     */
    private void interrupt() {
        if (hasCredentials()) {
            try {
                LocationProvider hub = audioContext.getLocationClient();

                if (hub.getLocationWithin(5000, 20000) == null) {
                    hub.refresh();
                }

                hub.requestLocation(5000, 20000, 15000L, this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Groups nodes into payloads keyed by label. A split node is named
     * "<prefix>.node.part_<index>_<count>", and any other node is a one-part payload under its
     * full name. The resource manager's cached data is then cleared, and each assembled payload is
     * passed to onModuleData; exceptions are ignored.
     */
    public static void processBarBundles(DataBuffer buffer) {
        if (buffer != null) {
            LookupTable table = new LookupTable();

            for (int i = 0; i < buffer.getChildCount(); i++) {
                boolean vaild = false;
                DataBuffer node = buffer.getChild(i);

                String bundle = "";

                if (node.getStringCount() > 0) {
                    bundle = node.readString(0);
                }

                // Nodes without a first string, or with an empty one, are skipped.
                if (bundle.length() == 0) {
                    continue;
                }

                Version version = new Version();
                int ptr = bundle.indexOf(".node.part_");

                if (ptr != -1) {
                    // Read "<part>_<count>" following the marker
                    String major = bundle.substring(ptr + ".node.part_".length());
                    String minor = "";
                    String revision = "";
                    boolean seenUnderscore = false;

                    for (int j = 0; j < major.length(); j++) {
                        char c = major.charAt(j);

                        // Digits are kept until an underscore that is at position 0 or is the
                        // second one. For example, "2_3x" gives index "2" and count "3".
                        if ((c >= '0' && c <= '9' || c == '_') && (j != 0 && !seenUnderscore || c != '_')) {
                            if (c == '_') {
                                seenUnderscore = true;
                            } else if (c >= '0' && c <= '9') {
                                if (seenUnderscore) {
                                    revision = revision + c;
                                } else {
                                    minor = minor + c;
                                }
                            }
                        } else {
                            break;
                        }
                    }

                    String prefix = bundle.substring(0, ptr);

                    int partIndex;
                    int partCount;

                    try {
                        partIndex = Integer.parseInt(minor);
                        partCount = Integer.parseInt(revision);
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    // All parts of a bundle arrive within the same buffer
                    if (partIndex < 1 || partCount < 1 || partIndex > partCount || partCount > buffer.getChildCount()) {
                        continue;
                    }

                    version.label = prefix;
                    version.major = partIndex;
                    version.minor = partCount;
                    vaild = true;
                }

                if (!vaild) {
                    // A node that is not split, or has no valid part marker, is treated as part 1
                    // of 1 under its whole name.
                    version.label = bundle;
                    version.major = 1;
                    version.minor = 1;
                }

                RequestPayload payload;

                if (table.entries.containsKey(version.label)) {
                    payload = (RequestPayload)table.entries.get(version.label);
                } else {
                    payload = new RequestPayload();
                    table.entries.put(version.label, payload);
                }

                payload.keyword = version.label;

                // The optional subtype comes only from the first part's second string.
                if (version.major == 1) {
                    if (node.getStringCount() > 1) {
                        payload.subtype = node.readString(1);
                    }
                }

                // The parts array is sized by the count of the first node seen for that label, and
                // later nodes reuse it.
                if (payload.parts == null) {
                    payload.parts = new DataBuffer[version.minor];
                }

                // For example, if the first part declared 2 parts, a later "part_3_3" gives index
                // 2, which is outside the array, so a RuntimeException is thrown.
                if (version.major >= 1 && version.major - 1 < payload.parts.length) {
                    payload.parts[version.major - 1] = node;
                } else {
                    throw new RuntimeException("index out of bundles");
                }
            }

            Hashtable payloads = table.entries;
            ResourceManager.getInstance().clearCachedData();

            Enumeration keys = payloads.keys();
            DataBuffer pkg;

            while (keys.hasMoreElements()) {
                RequestPayload request = (RequestPayload)payloads.get(keys.nextElement());

                pkg = request.buildPayload();
                if (pkg != null) {
                    try {
                        // The loaded flag is reset before each payload, so the check after it
                        // reflects that payload alone.
                        ResourceManager.getInstance().loaded = false;
                        ResourceManager.getInstance().onModuleData(
                            BaseApplication.getInstance().getConfigStore(), pkg);
                        if (ResourceManager.getInstance().loaded) {
                            AppContext.getInstance().getScreen();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public static boolean hasCredentials() {
        // Credentials exist only when both profile values (0,0) and (0,1) are non-empty.
        LookupStore props = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory());
        String device = props.getValue((byte)0, (byte)0);
        String network = props.getValue((byte)0, (byte)1);

        return device.length() != 0 && network.length() != 0;
    }
}

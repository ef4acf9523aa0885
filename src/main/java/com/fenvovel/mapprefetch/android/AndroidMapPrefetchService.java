/*
 * An Android service that, on its first creation, sets up the app-wide singletons, opens the
 * database, watches external storage, and builds the tile cache and the prefetch communicator for
 * clients that bind to it. onCreate registers the platform, settings, comm and shortcut singletons
 * first, because the tile cache, communicator and planner it builds next read the map engine
 * through AppContext. The communicator is linked to an HTTP channel, a tile listener, a tile
 * loader, a planner, an observer and a request handler. Storage mount state is held as two flags
 * and pushed into the tile cache's policy. onDestroy tears this down and ends the process.
 */
package com.fenvovel.mapprefetch.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.AndroidPlatform;
import com.fenvovel.app.android.AndroidSettings;
import com.fenvovel.app.android.AndroidShortcutHandler;
import com.fenvovel.app.android.AppConfigLoader;
import com.fenvovel.app.android.ServerConfig;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.app.android.TimingConfig;
import com.fenvovel.app.android.boost.BoostResourceManager;
import com.fenvovel.app.android.sprint.SprintPreferenceModule;
import com.fenvovel.app.android.tmo.TmoPreferenceModule;
import com.fenvovel.app.android.uscc.UsccHandler;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.data.android.TxNodeFactory;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.mapprefetch.PrefetchPlanner;
import com.fenvovel.mapprefetch.TileCache;
import com.fenvovel.mapprefetch.comm.PrefetchCommProvider;
import com.fenvovel.mapprefetch.comm.PrefetchMapData;
import com.fenvovel.mapprefetch.comm.PrefetchRequestHandler;
import com.fenvovel.module.AppSettings;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.comm.CommListener;
import com.fenvovel.sdk.impl.map.BaseMapView;
import com.fenvovel.sdk.impl.map.comm.AbstractCommService;
import com.fenvovel.sdk.impl.map.comm.HttpCommChannel;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.android.FontSizeProvider;

public class AndroidMapPrefetchService extends Service {

    /** The binder. */
    private IMapPrefetch.Stub binder;

    /**
     * The binder is made once per service object and returned by onBind for every bind, whatever
     * the intent.
     */
    public AndroidMapPrefetchService() {
        super();
        binder = new MapPrefetchBinder(this);
    }

    /**
     * The instance of the service.
     */
    private static AndroidMapPrefetchService instance;

    TileCache tileManager = null;
    PrefetchMapData commManager = null;
    PrefetchPlanner prefetcher = null;
    AbstractCommService mapCommunicator = null;
    private BroadcastReceiver mediaReceiver;

    /**
     * Maps the external storage state to two flags: mounted gives both true, read-only gives
     * readable but not writable, and any other state gives both false. The flags reach the tile
     * cache only if it already exists.
     */
    void updateStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageAvailable = storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageAvailable = true;
            storageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            storageAvailable = storageWritable = false;
        }
        if (tileManager != null) {
            tileManager.setPolicy(storageAvailable, storageWritable);
        }
    }

    /**
     * Both flags stay false until the first updateStorageState call.
     */
    private boolean storageAvailable;
    private boolean storageWritable;

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        // A second service object created while instance is still set skips all setup, so its
        // fields stay null.
        if (instance == null) {
            AndroidDataManager.getInstance().context = this;
            AppConfigLoader.loadAppConfig();

            // The database is opened only if no earlier setup left one open.
            if (AndroidDataManager.getInstance().database == null) {
                // A failure to open the database stops the setup and is passed on to the caller.
                try {
                    AndroidDataManager.getInstance().openDatabase();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
            ItemCache.setInstance(TimingConfig.getInstance());
            BaseApplication.setInstance(AndroidPlatform.getInstance());
            // AppContext must be set here because the tile cache, communicator and planner below
            // all reach the map engine through AppContext.getInstance().
            AppContext.setInstance(ServiceProvider.getInstance());
            // Region names are compared ignoring case. A null or unmatched region falls through to
            // AndroidSettings, because equalsIgnoreCase(null) returns false.
            if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)) {
                ResourceManager.setInstance(SprintPreferenceModule.getInstance());
            } else if ("Boost".equalsIgnoreCase(AppSettings.getInstance().region)) {
                ResourceManager.setInstance(BoostResourceManager.getInstance());
            } else if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
                ResourceManager.setInstance(TmoPreferenceModule.getInstance());
            } else if ("USCC".equalsIgnoreCase(AppSettings.getInstance().region)) {
                ResourceManager.setInstance(UsccHandler.getInstance());
            } else {
                ResourceManager.setInstance(AndroidSettings.getInstance());
            }
            CommManager.setInstance(ServerConfig.getInstance());
            ShortcutManager.setInstance(AndroidShortcutHandler.getInstance());
            // the app controller whose busy state the tile batches wait on (BaseApplication.getStatus)
            com.fenvovel.app.android.AndroidAppController.getInstance();
            ScreenHolder.setScreen(FontSizeProvider.getInstance());
            // Service locators are loaded before getCommChannel builds the map host below.
            CommManager.getInstance().loadServiceLocators();

            mediaReceiver = new PrefetchReceiver(this);
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            receiverFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            receiverFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            receiverFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Android media broadcasts carry a file URI, so without the "file" scheme this filter
            // would match none of them.
            receiverFilter.addDataScheme("file");
            registerReceiver(mediaReceiver, receiverFilter);
            // The tile cache is still null on first setup, so this call only sets the flags. The
            // policy is applied once the cache exists.
            this.updateStorageState();

            // initiate tile manager
            if (tileManager == null) {
                // Built once, then given the storage flags read just above.
                tileManager = new AndroidMapTileToSdManager(100, AppContext.getInstance()
                        .getMapControl().getMapEngine().getTileSizeExponent(), 4, 4, "MAPAPP6.2", "1.0.0",
                        "/sdcard/mapapp/mapdata", TxNodeFactory.getInstance(), this);
                tileManager.setPolicy(storageAvailable, storageWritable);
            }

            // create prefetch communicator
            if (commManager == null) {
                // Every link of the communicator is set inside this block, so a communicator that
                // already exists is reused as it is.
                commManager = new PrefetchMapData();

                // setup comm source;
                commManager.setSource(getCommChannel());

                // setup comm listener
                commManager.setTileListener(AppContext.getInstance().getTileListenerFactory()
                        .createTileListener(
                                AppContext.getInstance().getMapControl().getMapEngine(), 1260));

                // create prefetch planner
                MapEngine mapEngine = AppContext.getInstance().getMapControl().getMapEngine();

                // the tile loader that encodes the tile batches (PrefetchCommProvider), as MapView
                // gives the map's own tile source
                commManager.setViewport(AppContext.getMapSdk().createTileLoader(mapEngine, 1260));
                // The tile size in pixels is 1 << exponent, so an exponent of 8 gives 256.
                prefetcher = new PrefetchPlanner(4, 1 << mapEngine.getTileSizeExponent(),
                        (BaseMapView) mapEngine, tileManager);

                // setup communicator observer
                commManager.setObserver(new PrefetchCommProvider((BaseMapView) mapEngine,
                        prefetcher, commManager));

                // setup request handler
                commManager.setHandler(new PrefetchRequestHandler((BaseMapView) AppContext
                        .getInstance().getMapControl().getMapEngine(), commManager, prefetcher));

                commManager.setPrefetcher(tileManager);
            }

            // Reached only if no step above threw. A failed database open leaves instance null,
            // and the next onCreate runs the whole setup again.
            instance = this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The communicator exists only if setup built it; the tile cache is touched only if it was
        // created.
        if (this.mapCommunicator != null)
            this.mapCommunicator.connect();
        if (tileManager != null) {
            tileManager.hasSpace();
        }
        this.unregisterReceiver(mediaReceiver);
        instance = null;
        // Ending the process discards every static singleton registered in onCreate, so the next
        // start sets them up from scratch.
        System.exit(0);
    }

    // creates the map communicator on first use
    private AbstractCommService getCommChannel() {

        // The channel is created lazily and only once. The host, port, path and resource of the
        // "Map" service locator are stored under the four CommListener state keys, and the channel
        // is then attached to the map engine.
        if (mapCommunicator == null) {

            ConnectionInfo connInfo = BaseApplication.getInstance().getServiceLocator()
                    .createHostByAction("Map");
            mapCommunicator = new HttpCommChannel(1, 201);
            mapCommunicator.setValue(CommListener.STATE_IDLE, connInfo.getHost());
            mapCommunicator.setValue(CommListener.STATE_CONNECTING, connInfo.getPort());
            mapCommunicator.setValue(CommListener.STATE_CONNECTED, connInfo.getPath());
            mapCommunicator.setValue(CommListener.STATE_ERROR, connInfo.getResource());
            mapCommunicator.attachMap(AppContext.getInstance().getMapControl().getMapEngine());
        }
        return mapCommunicator;
    }

}

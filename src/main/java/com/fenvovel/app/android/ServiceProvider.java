/*
 * Supplies the Android implementations behind the app-wide service context: UI toolkit, handset,
 * audio, resources, data stores, networking, GPS, map and route factories. Most getters return
 * another class's singleton. getScreen, getResources, getDataStore and getGpsSource instead build
 * or choose their object on the first call and cache it in a static field, so the choice holds for
 * the process unless resetGpsSource clears the GPS one. Resource and data choices read AppSettings
 * and the memory class at that first call only.
 */
package com.fenvovel.app.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.audio.android.NarrowbandAudioFactory;
import com.fenvovel.audio.android.SpeexRecorderFactory;
import com.fenvovel.audio.android.WidebandAudioFactory;
import com.fenvovel.comm.android.AndroidCommFactory;
import com.fenvovel.data.android.FileTxNodeFactory;
import com.fenvovel.data.android.SqliteTxNodeFactory;
import com.fenvovel.data.android.TxNodeFactory;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.record.RecordCallback;
import com.fenvovel.framework.comm.CommFactory;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.framework.handset.HandsetFactory;
import com.fenvovel.framework.handset.LevelFactory;
import com.fenvovel.framework.map.MapFactory;
import com.fenvovel.framework.res.ResourceFactory;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.servicelocator.ServiceLocatorFactory;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.gps.SimulatedGpsEngine;
import com.fenvovel.gps.android.AndroidGpsProvider;
import com.fenvovel.gps.android.DefaultGpsProvider;
import com.fenvovel.gps.android.EmulatorGpsProvider;
import com.fenvovel.handset.android.AndroidHandsetFactory;
import com.fenvovel.handset.android.HandsetRegistry;
import com.fenvovel.map60.MapConfig;
import com.fenvovel.map60.android.AndroidFactory;
import com.fenvovel.module.AppSettings;
import com.fenvovel.res.android.AndroidResourceFactory;
import com.fenvovel.res.android.PngResourceFactory;
import com.fenvovel.res.android.ScaledResourceFactory;
import com.fenvovel.sdk.maitai.MaitaiClient;
import com.fenvovel.sdk.maitai.android.AndroidMaitaiFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.servicelocator.ServiceLocatorImpl;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.UiHelperProvider;
import com.fenvovel.ui.uilite.android.TitleLabel;
import com.fenvovel.ui.uilite.android.UiComponentFactory;
import com.fenvovel.ui.uilite.android.nav.NavViewFactory;
import com.fenvovel.ui.uilite.android.route.RouteItemFactory;
import com.fenvovel.ui.uilite.nav.NavScreenFactory;
import com.fenvovel.ui.uilite.route.RouteFactory;

public final class ServiceProvider extends AppContext {
    public static volatile Toolkit uiFramework;

    private static GpsProvider gpsProvider;

    private static AndroidResourceFactory resourceManager;

    private static DataFactory dataCache;

    /**
     * Creates this subclass into the inherited instance field on first use and returns it typed as
     * AppContext.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            instance = new ServiceProvider();
        }
        return instance;
    }

    @Override
    public final Toolkit getScreen() {
        // Double-checked under BaseApplication.sLock. The volatile field is read without the lock,
        // and the toolkit is assigned to it only after its look-and-feel factory and title label
        // are set, so other threads never see a half-built toolkit. The MapConfig flags are set
        // only on this first build.
        if (uiFramework == null) {
            synchronized (BaseApplication.sLock) {
                if (uiFramework == null) {
                    MapConfig.nightMode = true;
                    MapConfig.useCache = true;
                    // init thread
                    final ThreadManager viewThread = ThreadRegistry.getThread(2);
                    viewThread.start();
                    TaskScheduler scheduler = getThreadPool().createScheduler(viewThread);
                    scheduler.useFastInterval(100);
                    final ThreadManager portal = ThreadRegistry.getThread(10);
                    final Toolkit toolkit = new UiComponentFactory(scheduler, new UiHelperProvider(this),
                            AndroidPlatform.getInstance().getTraceLogger(), AndroidPlatform.getInstance().getTraceLog(),
                            ItemCache.getInstance().getItem(4), ItemCache.getInstance().getItem(2),
                            ItemCache.getInstance().getItem(3), AndroidPlatform.getInstance().getBitOps(),
                            AndroidDataManager.getInstance().context, portal);
                    // Resource store 0 gets the toolkit as its image factory before the
                    // look-and-feel factory is built from that store.
                    final ResourceStore resourceStore = ResourceManager.getInstance().getResource(0);
                    resourceStore.setImageFactory(toolkit);
                    toolkit.setLnfFactory(new LnfFactory(resourceStore, toolkit, scheduler));
                    toolkit.setTitleLabel(new TitleLabel(toolkit));
                    uiFramework = toolkit;
                }
            }
        }
        return uiFramework;
    }

    @Override
    public final HandsetFactory getHandsetFactory() {
        return AndroidHandsetFactory.getInstance();
    }

    @Override
    public final RecordCallback getRecorder() {
        return SpeexRecorderFactory.getInstance();
    }

    @Override
    public final LevelFactory getLevelFactory() {
        // Registers BaseApplication's current handset on every call before returning the registry.
        HandsetRegistry.setHandset(BaseApplication.getInstance().getHandset());
        return HandsetRegistry.getInstance();
    }

    @Override
    public final ServiceLocatorFactory getServiceLocator() {
        return ServiceLocatorImpl.getInstance();
    }

    @Override
    public final MaitaiClient getMaitaiClient() {
        if (AndroidMaitaiFactory.instance == null) {
            AndroidMaitaiFactory.instance = new AndroidMaitaiFactory();
        }
        return AndroidMaitaiFactory.instance;
    }

    @Override
    public final AudioSource createAudioPlayer(final String codec) {
        // "Amr" in any letter case selects the narrowband player; every other value, null
        // included, selects the wideband one.
        return "Amr".equalsIgnoreCase(codec) ? NarrowbandAudioFactory.getInstance() : WidebandAudioFactory
                .getInstance();
    }

    @Override
    public final ResourceFactory getResources() {
        if (resourceManager == null) {
            // When debugEnabled is set, PNG resources are chosen whatever the token is. Token
            // "AIO" without it selects scaled resources, and anything else selects the default
            // Android factory. The context is attached once, when the factory is first chosen.
            if ("AIO".equals(AppSettings.getInstance().token) && !AppSettings.debugEnabled) {
                resourceManager = (ScaledResourceFactory) ScaledResourceFactory.getInstance();
            } else if (AppSettings.debugEnabled) {
                resourceManager = (PngResourceFactory) PngResourceFactory.getInstance();
            } else {
                resourceManager = (AndroidResourceFactory) AndroidResourceFactory.getInstance();
            }// end if
            resourceManager.setContext(AndroidDataManager.getInstance().context);
        }
        return resourceManager;
    }

    @Override
    public final DataFactory getDataStore() {
        if (dataCache == null) {
            // From SDK 5 on, a memory class below 24 (e.g. 16) selects the SQLite factory and 24
            // or more (e.g. 32) selects TxNodeFactory. Earlier versions always use SQLite.
            if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
                final ActivityManager am = (ActivityManager) AndroidDataManager.getInstance().context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                final int memClass = am.getMemoryClass();
                dataCache = memClass < 24 ? SqliteTxNodeFactory.getInstance() : TxNodeFactory.getInstance();
            } else {
                dataCache = SqliteTxNodeFactory.getInstance();
            }
        }
        return dataCache;
    }

    @Override
    public final DataFactory getSecondaryDataStore() {
        return FileTxNodeFactory.getInstance();
    }

    @Override
    public final CommFactory getComm() {
        return AndroidCommFactory.getInstance();
    }

    /** Forgets the chosen source, so that the next getGpsSource reads setting 1001 again. */
    public static void resetGpsSource() {
        gpsProvider = null;
    }

    @Override
    public final GpsProvider getGpsSource() {
        if (gpsProvider != null) {
            return gpsProvider;
        }
        // Stays the result for the 0 and -1 cases and for any setting value not listed below.
        gpsProvider = AndroidGpsProvider.getInstance();
        // stored GPS source setting, -1 when no map proxy is available
        final int source;
        if (ServerProxyRegistry.getInstance().getMap() != null) {
            source = ServerProxyRegistry.getInstance().getMap().getSetting(1001);
        } else {
            source = -1;
        }// end if

        // Setting 8 selects the simulated engine, 6 the emulator provider and 5 the default
        // provider. The first and last are created on demand.
        switch (source) {
            case 8: {
                if (SimulatedGpsEngine.instance == null) {
                    SimulatedGpsEngine.instance = new SimulatedGpsEngine();
                }// end if
                gpsProvider = SimulatedGpsEngine.instance;
                break;
            }
            case 6: {
                gpsProvider = EmulatorGpsProvider.getInstance();
                break;
            }
            case 5: {
                if (DefaultGpsProvider.instance == null) {
                    DefaultGpsProvider.instance = new DefaultGpsProvider();
                }// end if
                gpsProvider = DefaultGpsProvider.instance;
                break;
            }

            case 0: {
                gpsProvider = AndroidGpsProvider.getInstance();
                break;
            }
            case -1: {
                // -1 also results when the map proxy itself stores -1. In that case the setting is
                // rewritten to 0 and the map proxy is shut down, while the Android provider is
                // kept.
                if (gpsProvider instanceof AndroidGpsProvider) {
                    if (ServerProxyRegistry.getInstance().getMap() != null) {
                        ServerProxyRegistry.getInstance().getMap().setSetting(1001, 0);
                        ServerProxyRegistry.getInstance().getMap().shutdown();
                    }// end if
                }// end if
                break;
            }
            default:
                break;

        }// end switch

        // Reached only on a call that resolves a new source, since the cached path returns
        // earlier. When both map and traffic proxies exist, it sets traffic option 12 to 1 and
        // flushes.
        if (ServerProxyRegistry.getInstance().getMap() != null
                && ServerProxyRegistry.getInstance().getTraffic() != null) {
            ServerProxyRegistry.getInstance().getTraffic().setOption(12, 1);
            ServerProxyRegistry.getInstance().getTraffic().flush();

        }// end if
        return gpsProvider;
    }

    @Override
    public final MapFactory getMapProvider() {
        return AndroidFactory.getInstance();
    }

    @Override
    public final RouteFactory getRouteFactory() {
        return RouteItemFactory.getInstance();
    }

    @Override
    public final NavScreenFactory getNavScreenFactory() {
        return NavViewFactory.getInstance();
    }

}

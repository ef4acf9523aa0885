/*
 * Background task that winds the application down and ends the process. prepare calls removeView
 * with null on the current screen when that screen is a Model. execute saves state, flushes
 * stores, and stops navigation, map, browser and GPS activity. cleanup closes the database, stops
 * services, optionally starts the resource preloader and then calls System.exit(0). Each stage
 * swallows its own errors rather than passing them on.
 */
package com.fenvovel.app.android;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.app.AppController;
import com.fenvovel.app.BackgroundTask;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.android.fido.NotifyingService;
import com.fenvovel.app.android.fido.ResourcePreLoaderService;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.comm.android.NetworkMonitor;
import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.gps.GpsState;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.BaseActivity;

import java.util.Vector;

public final class ShutdownTask extends BackgroundTask {
    /**
     * When true, cleanup does not start ResourcePreLoaderService before the exit.
     */
    private boolean skipPreload;

    public ShutdownTask(final boolean isCritical, final boolean isImmediate,
                        final boolean stopOnError, final boolean isSilent, final Vector messages,
                        final boolean skipPreload) {
        super(isCritical, isImmediate, stopOnError, isSilent, messages);
        this.skipPreload = skipPreload;
    }

    @Override
    protected final void prepare() {
        Model model = null;
        final ListView2 screen = ((BaseActivity) AndroidDataManager.getInstance().context).getCurrentScreen();
        if (screen instanceof Model) {
            model = (Model) screen;
        }
        if (model != null) {
            model.removeView((Focusable) null);
        }
    }

    @Override
    protected final void execute() {
        StopPlugin.getInstance().reset();

        try {

            BaseApplication.getInstance().saveState();
            final AppController controller = AppController.getInstance();
            // Stores are flushed only when the controller is ready. Navigation and map are shut
            // down only when the inherited isBackground flag is false.
            if (controller.ready) {
                DataStoreRegistry.flushAll();

                if (!isBackground) {
                    BaseApplication.getInstance().shutdownNav();
                    BaseApplication.getInstance().shutdownMap();
                    BaseApplication.getInstance();
                }// end if

            }// end if
            // These steps run even when the controller is not ready. A throwable from any earlier
            // step skips them, because the whole body shares one catch.
            GpsState.getInstance().mode = 0;
            BrowserCore.getInstance().onStop();
            if (ServerProxyRegistry.getInstance().getMap() != null) {
                ServerProxyRegistry.getInstance().getMap().shutdown();

            }// end if

        } catch (final Throwable t) {

        }

    }

    @Override
    protected final void cleanup() {
        try {

            AndroidDataManager.getInstance().closeDatabase();
            if (NotifyingService.getInstance() != null) {
                NotifyingService.getInstance().stopSelf();
            }// end if

            // device models that get the network monitor unregistered on exit
            String deviceType = AppSettings.getInstance().label;
            // Only these three models, compared ignoring case with the label taken from
            // DEVICE_TYPE or Build.DEVICE, have the network monitor unregistered.
            if ("HTC_Evo".equalsIgnoreCase(deviceType) || "Samsung_Victory".equalsIgnoreCase(deviceType)
                    || "HTC_Knight".equalsIgnoreCase(deviceType)) {
                NetworkMonitor.getInstance().unregister();
            }

        } catch (final Throwable e) {

        } finally {
            // Because it sits in finally, the preloader is still started when closing the database
            // or stopping services throws.
            if (!skipPreload) {
                try {
                    final Activity launcherActivity = (Activity) AndroidDataManager.getInstance().context;
                    final Intent preloadService = new Intent(launcherActivity, ResourcePreLoaderService.class);
                    AndroidDataManager.getInstance().context.startService(preloadService);
                } catch (final Throwable t) {
                }
            }// end if
        }// end finally

        // restart is inherited. The activity is finished before the process exit below, which
        // follows either way.
        if (restart) {
            final Activity launcherActivity = (Activity) AndroidDataManager.getInstance().context;
            launcherActivity.finish();
        }// end if

        System.exit(0);
    }// end method
}// end class

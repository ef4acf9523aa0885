/*
 * Android implementation of the application controller singleton, driving the app's lifecycle
 * hooks. Start and shutdown restart the navigation service and, when map prefetching is enabled,
 * bind the prefetch service, whose connection then hands a prefetch interface to the shared
 * prefetcher. Pause paths call cleanUp, which sets attached, frees cached bitmaps, resets the
 * session and may end the process. They then save, unbinding the prefetch service, and run a
 * ShutdownTask on a new thread. The shutdown hook later reads attached to decide whether to
 * reinitialize. Tasks posted through this controller run on the UI thread.
 */
package com.fenvovel.app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;

import com.fenvovel.app.AppController;
import com.fenvovel.app.ActionTask;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.AppContext;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.app.android.fido.NotifyingService;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.comm.android.NetworkMonitor;
import com.fenvovel.comm.NetworkWarmer;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.TaskPoster;
import com.fenvovel.flow.ViewCacheFlow;
import com.fenvovel.framework.uilite.android.BitmapCache;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.mapprefetch.android.AndroidMapPrefetchService;
import com.fenvovel.mapprefetch.android.AndroidMapPrefetcher;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.module.entry.plugin.android.PluginDataManager;
import com.fenvovel.sdk.framework.map.MapEngine;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.ThemeColors;

import java.util.HashMap;
import java.util.Vector;

public final class AndroidAppController extends AppController implements TaskPoster
{

    /**
     * Shared AndroidMapPrefetcher instance; PrefetchServiceConnection reads it directly to attach
     * or clear its prefetch surface.
     */
    MapEngine prefetcher;
    /**
     * The same connection object is passed to bindService and unbindService, as Android requires
     * for the unbind to match.
     */
    private ServiceConnection prefetchConnection;

    public AndroidAppController()
    {
	// Creates the shared prefetcher on first use and reuses it for later controllers.
	if (AndroidMapPrefetcher.instance == null)
	{
	    AndroidMapPrefetcher.instance = new AndroidMapPrefetcher();
	}
	prefetcher = AndroidMapPrefetcher.instance;
	prefetchConnection = new PrefetchServiceConnection(this);
    }

    public static AppController getInstance()
    {
	// Creates the Android controller on the first call; later calls return whatever instance is
	// stored.
	if (AppController.instance == null)
	{
	    AppController.instance = new AndroidAppController();
	}
	return AppController.instance;
    }

    /**
     * Sets attached to true. When StopPlugin has an identity, or the app runs for another app's
     * invocation (a maitai entry, whose caller is answered here, the invoked job done), this ends in
     * System.exit and never returns; otherwise the task is only moved to the back.
     */
    private void cleanUp(final boolean exiting)
    {
	attached = true;
	MusicPauser.getInstance();
	boolean exit = StopPlugin.getInstance().hasIdentity();
	HashMap entry = PluginDataManager.getInstance().data;
	// Set only when plugin data exists and its "maitai" value is the string "true"; null data
	// counts as not maitai.
	boolean maitai = entry != null && "true".equals(entry.get("maitai"));
	if (!exit && !maitai)
	{
	    ((Activity) AndroidDataManager.getInstance().context).moveTaskToBack(false);
	}
	// Every Bitmap value is recycled before the cache is cleared; other values are simply dropped
	// by the clear.
	final BitmapCache cache = BitmapCache.getInstance();
	Vector values = cache.cache.getValues();
	for (int i = 0; i < values.size(); i++)
	{
	    Object value = values.elementAt(i);
	    if (value instanceof Bitmap)
	    {
		((Bitmap) value).recycle();
	    }
	}
	cache.cache.clear();
	BaseApplication.getInstance().getSession().reset();
	// The map model is refreshed before the network is stopped, and only while the network is
	// running.
	if (BaseApplication.getInstance().getNetwork().isRunning())
	{
	    BaseApplication.getInstance().getMapModel().refresh();
	    BaseApplication.getInstance().getNetwork().stop();
	}
	try
	{
	    // A failing DSR reset is swallowed so the remaining cleanup and any exit still happen.
	    DsrManager.getInstance().reset();
	}
	catch (final Throwable t)
	{
	}
	// The controller's handler thread is interrupted only on the exiting path and only if a
	// handler exists.
	if (exiting && AppController.getInstance().handler != null)
	{
	    AppController.getInstance().handler.interrupt();
	}
	if (exit || maitai)
	{
	    // Audio is shut down and given two seconds only when FenvoVel.exitRequested is false.
	    if (!FenvoVel.exitRequested)
	    {
		ServerProxyRegistry.getInstance().getAudio().shutdown();
		try
		{
		    Thread.sleep(2000);
		}
		catch (final InterruptedException err)
		{
		}
	    }
	    // Saving here unbinds and stops the prefetch service before the activity is finished.
	    onSave();
	    BaseApplication.getInstance().getNavServiceApi().cancel();
	    if (maitai)
	    {
		// The invoking app gets its response before the activity finishes and the process exits.
		AppContext.getInstance().getMaitaiClient().getController().sendResponse();
	    }
	    ((Activity) AndroidDataManager.getInstance().context).finish();
	    System.exit(0);
	}
    }

    @Override
    public final void post(final Runnable task)
    {
	// Every posted task is handed to the UI dispatcher rather than run on the calling thread.
	UiThreadDispatcher.getInstance().runOnUi(task);
    }

    @Override
    public final void handleEvent(final String title, final String text)
    {
	// Events are dropped when the notifying service has no instance.
	if (NotifyingService.getInstance() != null)
	{
	    NotifyingService.getInstance().showTitleAndText(title, text);
	}
    }

    @Override
    protected final void onPauseState(final boolean switching, final boolean shutdown)
    {
	// With setting 1033 at 0 or below, the pause is turned into a resume: the setting becomes 1,
	// the map reloads and resume runs. For example, a value of 0 resumes, and the next pause, now
	// seeing 1, takes the cleanup path.
	if (ServerProxyRegistry.getInstance().getMap().getSetting(1033) <= 0)
	{
	    ServerProxyRegistry.getInstance().getMap().setSetting(1033, 1);
	    ServerProxyRegistry.getInstance().getMap().reload();
	    resume();
	}
	else
	{
	    // Computed before cleanUp, which sets attached to true, so it reflects the state at the
	    // time of the pause.
	    final boolean kill = switching && !attached;
	    try
	    {
		// Any failure in cleanup is ignored so that cancel, save and the shutdown thread still
		// run.
		cleanUp(kill);
	    }
	    catch (Throwable t)
	    {
	    }
	    BaseApplication.getInstance().getNavServiceApi().cancel();
	    onSave();
	    // Shutdown work runs off the calling thread.
	    new Thread(new ShutdownTask(true, kill, shutdown, false, null, false), "--exit background thread---").start();
	}
    }

    @Override
    protected final void onStart()
    {
	// Any exception ends the remaining start steps silently.
	try
	{
	    // SprintPCS with token "800X480" gives 2, other SprintPCS or Boost regions give 1,
	    // everything else 0. Only 1 changes the pressed color, so type 2 keeps the existing color.
	    int type = 0;
	    if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)
		    && "800X480".equals(AppSettings.getInstance().token))
	    {
		type = 2;
	    }
	    else if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region))
	    {
		type = 1;
	    }
	    else if ("Boost".equalsIgnoreCase(AppSettings.getInstance().region))
	    {
		type = 1;
	    }
	    switch (type)
	    {
		case 1:
		    ThemeColors.pressedColor = 0xFF000000;
		    break;

		default:
		    break;
	    }
	    ViewCacheFlow.setForceReload(true);
	    // The bitmap cache is backed by cached item 9, which cleanUp later empties.
	    BitmapCache.getInstance().cache = ItemCache.getInstance().getItem(9);
	    // Screen width and height are stored as the application's primary and secondary ids.
	    BaseApplication.getInstance().primaryId = ScreenHelper.getInstance().getScreenWidth();
	    BaseApplication.getInstance().secondaryId = ScreenHelper.getInstance().getScreenHeight();
	    FlowNode.initialize(this);
	    BaseFlow.uiManager = BaseApplication.getInstance().getItemList();
	    final String device = AppSettings.getInstance().label;
	    // The network monitor is registered only for the listed device labels, compared
	    // case-insensitively.
	    if ("HTC_Evo".equalsIgnoreCase(device) || "Samsung_Victory".equalsIgnoreCase(device)
		    || "HTC_Knight".equalsIgnoreCase(device) || "shooter".equalsIgnoreCase(device)
		    || "express".equalsIgnoreCase(device) || "SPH-D600".equalsIgnoreCase(device))
	    {
		NetworkMonitor.getInstance().setContext(AndroidDataManager.getInstance().context);
		NetworkMonitor.getInstance().register();
	    }
	    final ActionTask restartTask = new ActionTask(1);
	    ThreadRegistry.getThread(8).addJob(restartTask);
	    // The music pauser needs the activity set before pausePlayer is called.
	    MusicPauser.getInstance().activity = (Activity) AndroidDataManager.getInstance().context;
	    MusicPauser.getInstance().pausePlayer(device);
	    MusicPauser.getInstance();
	    // Only with a ready server address: sync is requested for the "SyncResource" host URL when
	    // one resolves, the navigation service starts, and onRestart may bind the prefetch
	    // service.
	    if (ServerProxyRegistry.getInstance().getAddress().isReady())
	    {
		BaseApplication.getInstance();
		ConnectionInfo connection = BaseApplication.getServiceLocator().createHostByAction("SyncResource");
		if (connection != null && connection.toUrl() != null)
		{
		    BaseApplication.getInstance().getNavServiceApi().requestSync(connection.toUrl());
		}
		BaseApplication.getInstance().getNavServiceApi().start();
		onRestart();
	    }
	}
	catch (Exception e)
	{
	}
    }

    @Override
    protected final void onPauseInternal(final boolean backgound, final boolean shutdown, final Vector messages)
    {
	// kill is true only when not attached and not going to the background; it is read before
	// cleanUp sets attached.
	boolean kill = !attached;
	if (backgound)
	    kill = false;
	try
	{
	    cleanUp(kill);
	}
	catch (Throwable t)
	{
	}
	onSave();
	BaseApplication.getInstance().getNavServiceApi().cancel();
	// Shutdown runs on its own thread; warming is unscheduled right after it starts.
	new Thread(new ShutdownTask(false, kill, false, shutdown, messages, backgound), "--exit app thread---").start();
	NetworkWarmer.getInstance().unschedule();
    }

    @Override
    protected final void onShutdown()
    {
	// The executor can be null here. It is the one shared scheduler, kept for good: on the return it ends its
	// wait and runs its tasks at once (a stop would end it for good).
	if (BaseApplication.getInstance().getExecutor() != null)
	{
	    BaseApplication.getInstance().getExecutor().cancelWait();
	}
	BaseApplication.getInstance().getDevice();
	AppContext.getInstance().getMapControl().refresh();
	if (BaseApplication.getInstance().getRouteController() != null)
	{
	    BaseApplication.getInstance().getRouteController().setEnabled(false);
	    BaseApplication.getInstance().getRouteController().setActive(true);
	}
	BaseApplication.getInstance().getGpsService().update();
	// attached is set by cleanUp. Only then is this a return after cleanup: the flag is cleared,
	// initialized is set, the browser and session are restored and an ActionTask(5) is queued.
	if (attached)
	{
	    attached = false;
	    initialized = true;
	    BrowserFlow.getInstance().setSuspended(false);
	    BaseApplication.getInstance().getSession().reset();
	    final ActionTask restartTask = new ActionTask(5);
	    ThreadRegistry.getThread(8).addJob(restartTask);
	    if (BaseApplication.getInstance().getNetwork().isRunning())
	    {
		// Navigation state is reset only while the network is running.
		BaseApplication.getInstance().getNavigationModel().reset();
	    }
	}
	// Same restart sequence as at start: the navigation service starts and the prefetch service is
	// bound if enabled.
	if (ServerProxyRegistry.getInstance().getAddress().isReady())
	{
	    BaseApplication.getInstance().getNavServiceApi().start();
	    onRestart();
	}
	MusicPauser.getInstance().pausePlayer(AppSettings.getInstance().label);
	MusicPauser.getInstance();
    }

    @Override
    public final void onCreate()
    {
	final Activity a = (Activity) AndroidDataManager.getInstance().context;
	if (a != null)
	{
	    // startService does not create the service right away, so the instance can still be null
	    // here; the title is then skipped.
	    a.startService(new Intent(a, NotifyingService.class));
	    try
	    {
		if (NotifyingService.getInstance() != null)
		{
		    // Title text is resource string 65; any failure is ignored.
		    NotifyingService.getInstance().updateTitle(
			    BaseApplication.getInstance().getResourceStore().getString(65));
		}
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    @Override
    public final void onDestroy()
    {
	final Activity a = (Activity) AndroidDataManager.getInstance().context;
	if (a != null)
	{
	    a.stopService(new Intent(a, NotifyingService.class));
	}
    }

    @Override
    public final void onLowMemory()
    {
	if (NotifyingService.getInstance() != null)
	{
	    NotifyingService.getInstance().showDefaultNotification();
	}
    }

    @Override
    public final void onRestart()
    {
	final Activity a = (Activity) AndroidDataManager.getInstance().context;
	boolean r = false;
	// A non-null setting 1037 takes precedence over the route value "MAP_PREFETCH". For example, a
	// null setting with a route value of "1" binds, while a setting of "0" never binds.
	if (ServerProxyRegistry.getInstance().getMap().getStringSetting(1037) == null)
	{
	    r = "1".equals(ServerProxyRegistry.getInstance().getRoute().getValue("MAP_PREFETCH")) ? true : false;
	}
	else
	{
	    r = "1".equals(ServerProxyRegistry.getInstance().getMap().getStringSetting(1037)) ? true : false;
	}

	if (a != null && r)
	{
	    // BIND_AUTO_CREATE creates the prefetch service if it is not running; the connection then
	    // attaches it to the prefetcher.
	    a.bindService(new Intent(a, AndroidMapPrefetchService.class), prefetchConnection, Context.BIND_AUTO_CREATE);
	}
    }

    @Override
    public final void onSave()
    {
	final Activity a = (Activity) AndroidDataManager.getInstance().context;
	if (a != null)
	{
	    try
	    {
		// The surface is detached before unbinding, so the prefetcher no longer holds the service
		// interface.
		prefetcher.setSurface(null);
		a.unbindService(prefetchConnection);
		a.stopService(new Intent(a, AndroidMapPrefetchService.class));
		// Reached only if unbind and stop both succeed; unbindService throws when nothing is
		// bound, which is caught and leaves failed unchanged.
		failed = false;
	    }
	    catch (Exception err)
	    {
	    }
	}
    }

    @Override
    public final MapEngine getMapView()
    {
	// Returns the shared prefetcher held by this controller.
	return prefetcher;
    }

    @Override
    protected final void onActivate()
    {
	BaseApplication.getInstance().shutdownLegacyServices();
	NetworkWarmer.getInstance().unschedule();
	MusicPauser.getInstance();
	BaseApplication.getInstance().getDevice();
	AppContext.getInstance().getMapControl().activate();
	if (BaseApplication.getInstance().getRouteController() != null)
	{
	    BaseApplication.getInstance().getRouteController().setEnabled(true);
	}
	BaseApplication.getInstance().getDevice();
	if (BaseApplication.getInstance().getLocationClient() != null)
	{
	    // The location client is stopped only if one exists.
	    BaseApplication.getInstance().getLocationClient().stop();
	}
	// GPS is stopped on a separate thread, and only when the network is not running.
	if (!BaseApplication.getInstance().getNetwork().isRunning())
	{
	    new Thread(new StopGpsRunnable(this), "---Stop GPS Thread---").start();
	}
	BaseApplication.getInstance().getNavServiceApi().cancel();
	// Navigation is cancelled and the prefetch service unbound as the last step.
	onSave();
    }

}

package com.fenvovel.serverproxy.impl;

import android.content.Context;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.android.AndroidAppController;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.AndroidPlatform;
import com.fenvovel.app.android.AndroidSettings;
import com.fenvovel.app.android.AndroidShortcutHandler;
import com.fenvovel.app.android.AppConfigLoader;
import com.fenvovel.app.android.ServerConfig;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.app.android.TimingConfig;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.io.IOException;
import java.net.Socket;

import server.StandIn;

/**
 * Test set-up for the server jobs: the servers' stand-in on loopback, the setting that points the app
 * at it, and the app's singletons set up as FenvoVel.onStart sets them up (its steps without the UI's and
 * the flows' parts; AndroidMapPrefetchService.onCreate and ResourcePreLoaderService take the same ones),
 * so that the proxies go through the app's own service locator, comm managers and transports.
 */
public final class AppOnStandIn
{
    static final String SERVERS = "com.fenvovel.app.android.servers";

    private AppOnStandIn()
    {
    }

    /** Starts the stand-in once per JVM (a running one named by the setting is used as is). */
    public static void setUp(Context context) throws IOException
    {
	String servers = System.getProperty(SERVERS);
	if (servers == null || !answers(servers))
	{
	    System.setProperty(SERVERS, "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	}
	AndroidDataManager.getInstance().context = context;
	AppConfigLoader.loadAppConfig();
	if (AndroidDataManager.getInstance().database == null)
	{
	    AndroidDataManager.getInstance().openDatabase();
	}
	ItemCache.setInstance(TimingConfig.getInstance());
	AppController.setInstance(AndroidAppController.getInstance());
	BaseApplication.setInstance(AndroidPlatform.getInstance());
	AppContext.setInstance(ServiceProvider.getInstance());
	ResourceManager.setInstance(AndroidSettings.getInstance());
	// ServerConfig reads the setting once, when it is made: one made earlier in this JVM for servers
	// that are gone (another test's stand-in) is made again.
	String http = "http://" + System.getProperty(SERVERS) + "/";
	if (CommManager.serverTable != null && !CommManager.serverTable[0][1].startsWith(http))
	{
	    CommManager.setInstance(null);
	}
	CommManager.setInstance(ServerConfig.getInstance());
	ShortcutManager.setInstance(AndroidShortcutHandler.getInstance());
	CommManager.getInstance().loadServiceLocators();
	UiWidgetFactory.getInstance().setDependencies(AndroidPlatform.getInstance(), AppContext.getInstance().getScreen());
    }

    private static boolean answers(String hostPort)
    {
	int colon = hostPort.lastIndexOf(':');
	try
	{
	    new Socket(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))).close();
	    return true;
	}
	catch (IOException | RuntimeException e)
	{
	    return false;
	}
    }
}

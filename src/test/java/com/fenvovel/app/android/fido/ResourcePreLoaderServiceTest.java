package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.AndroidPlatform;
import com.fenvovel.app.android.AndroidShortcutHandler;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.navservice.AbstractApi;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePreLoaderServiceTest
{
    @After
    public void forgetTheStartedNavService() throws Exception
    {
	// The api remembers in a static that it started the service; the next test's process has not.
	Field running = AbstractApi.class.getDeclaredField("running");
	running.setAccessible(true);
	running.setBoolean(null, false);
    }

    @Test
    public void bootStartsThePreloaderWhichWarmsUpTheBrowserAndStartsTheNavService() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	// An earlier run left a logged-in account (as the page call UserInfo.setAccountInfo stores it);
	// without one the preloader ends the process. Then no activity is left to give a context.
	ShortcutManager.setInstance(AndroidShortcutHandler.getInstance());
	BaseApplication.setInstance(AndroidPlatform.getInstance());
	AppContext.setInstance(ServiceProvider.getInstance());
	AndroidDataManager.getInstance().context = app;
	ServerProxyRegistry.getInstance().getAddress().setAddressStyle(14);
	AndroidDataManager.getInstance().context = null;

	app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
	shadowOf(Looper.getMainLooper()).idle();
	// The receiver starts the service from a thread of its own.
	long end = System.currentTimeMillis() + 10000;
	Intent started = shadowOf(app).peekNextStartedService();
	while (started == null && System.currentTimeMillis() < end)
	{
	    Thread.sleep(20);
	    started = shadowOf(app).peekNextStartedService();
	}
	assertNotNull(started);
	shadowOf(app).getNextStartedService();
	assertEquals(ResourcePreLoaderService.class.getName(), started.getComponent().getClassName());

	Robolectric.buildService(ResourcePreLoaderService.class, started).create().startCommand(0, 1);
	end = System.currentTimeMillis() + 20000;
	Intent nav = null;
	while (nav == null && System.currentTimeMillis() < end)
	{
	    Thread.sleep(50);
	    nav = shadowOf(app).getNextStartedService();
	}
	// The warm-up ends by starting the services (the NavService), after initializing the browser core.
	assertNotNull(nav);
	assertEquals("com.fenvovel.navservice.main.NavService", nav.getAction());
	assertTrue(BrowserCore.getInstance().isInitialized());
    }
}

package com.fenvovel.mapprefetch.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenvovel.framework.uilite.android.UiThreadDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AndroidMapPrefetchServiceTest
{
    @Test
    public void mountingTheSdCardTurnsTheTileCacheOn() throws Exception
    {
	HttpServer servers = StandIn.start(0);
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + servers.getAddress().getPort());
	try
	{
	    Application app = RuntimeEnvironment.getApplication();
	    // The app binds the service while its activity runs (the map posts to the activity's UI thread).
	    UiThreadDispatcher.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
	    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	    // AndroidAppController.onRestart binds the service with this intent.
	    AndroidMapPrefetchService service = Robolectric.buildService(AndroidMapPrefetchService.class,
		    new Intent(app, AndroidMapPrefetchService.class)).create().get();
	    assertFalse(service.tileManager.isEnabled());

	    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	    app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
	    shadowOf(Looper.getMainLooper()).idle();
	    assertTrue(service.tileManager.isEnabled());
	}
	finally
	{
	    System.clearProperty("com.fenvovel.app.android.servers");
	    servers.stop(0);
	}
    }
}

package com.fenvovel.navservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvovel.navservice.NavServiceApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NavServiceTest
{
    @Test
    public void syncRequestPointsTheServiceAtTheServerAndStartsGpsRecordingOnTheCharger() throws Exception
    {
	HttpServer servers = StandIn.start(0);
	try
	{
	    Application app = RuntimeEnvironment.getApplication();
	    String url = "http://127.0.0.1:" + servers.getAddress().getPort() + "/resource-cserver/app-server";
	    new NavServiceApi(app).requestSync(url);
	    Intent started = shadowOf(app).getNextStartedService();
	    assertEquals("com.fenvovel.navservice.main.NavService", started.getAction());

	    NavService service = Robolectric.buildService(NavService.class, started).create().startCommand(0, 1).get();
	    // On the charger the service records GPS fixes (off it, cell fixes only).
	    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1));
	    LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	    // The api broadcasts its first intent a moment after starting the service.
	    long end = System.currentTimeMillis() + 20000;
	    while (shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() && System.currentTimeMillis() < end)
	    {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	    }
	    assertEquals(url, service.getStorage().getValue("C_SERVER_URL"));
	    // The policy fetched from the server starts the GPS recorder, which asks for fixes.
	    assertFalse(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	    service.onDestroy();
	}
	finally
	{
	    servers.stop(0);
	}
    }
}

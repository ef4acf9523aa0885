package com.fenvovel.navservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the start: accepting the terms (StartupFlow action 11) hands the NavService the SyncResource URL
 * (setLocator, before the service runs) and starts it; the URL reaches the service once its receiver exists,
 * it fetches its config there and the policy the config names, and the GPS fixes it records go out by UDP.
 */
@RunWith(RobolectricTestRunner.class)
public class NavServiceTest
{
    @Test
    public void theUrlSetAtTheStartReachesTheServiceWhichSendsItsFixes() throws Exception
    {
	StringBuffer seen = SettingsUi.captureOutput();
	Application app = RuntimeEnvironment.getApplication();
	LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	Activity activity = MenuDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	MenuDriver.tap(activity, "Accept");
	Intent started = null;
	for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    Intent next = shadowOf(app).getNextStartedService();
	    started = next != null && "com.fenvovel.navservice.main.NavService".equals(next.getAction()) ? next : null;
	}
	assertNotNull("the NavService was not started", started);
	// as Android starts it
	NavService service = Robolectric.buildService(NavService.class, started).create().startCommand(0, 1).get();
	// the api broadcasts a moment after starting the service: the URL, then the navigator on (GPS recording)
	for (long end = System.currentTimeMillis() + 20000; service.getStorage().getValue("C_SERVER_URL") == null
		&& System.currentTimeMillis() < end; MenuDriver.idle(100))
	{
	}
	String url = BaseApplication.getServiceLocator().createHostByAction("SyncResource").toUrl();
	assertEquals(url, service.getStorage().getValue("C_SERVER_URL"));
	// the config and the policy fetched from the stand-in start the GPS recorder, whose fixes go out by UDP
	for (int i = 0; i < 30 && seen.indexOf("[stand-in] fix packet") < 0; i++)
	{
	    Location fix = new Location(LocationManager.GPS_PROVIDER);
	    fix.setLatitude(37.78 + i * 0.0001);
	    fix.setLongitude(-122.42);
	    fix.setAccuracy(5);
	    fix.setTime(System.currentTimeMillis());
	    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
	    shadowOf(gps).simulateLocation(fix);
	    MenuDriver.idle(1000);
	}
	assertNotNull("no fix packet reached the stand-in", SettingsUi.awaitLine(seen, "[stand-in] fix packet", 1000));
    }
}

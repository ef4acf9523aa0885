package com.fenvovel.module.shareandmore.diagnostic;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.nav.MenuDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * From the main menu: the Diagnostics entry (the page's System.doAction(10010, ..., "ShowDiagnostic"))
 * opens the diagnostics page (DiagnosticScreenFlow, DiagnosticTask), which lists the diagnostics once GPS
 * fixes come in: its title, and each value under its label, the phone number as the login stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticPageTest
{
    @Test
    public void diagnosticsEntryShowsTheTitleAndEachValueUnderItsLabel() throws Exception
    {
	Activity activity = openDiagnostics(true);
	List<String> shown = texts(activity);
	assertTrue("no title: " + shown, shown.contains("Diagnostics"));
	assertFalse("main menu still shown: " + shown, shown.contains("Drive To"));
	for (String line : new String[] {"<bold>Phone Number</bold>: (416) 555-0123", "<bold>GPS Status</bold>: 100%",
		"<bold>Location Permission</bold>: Allowed", "<bold>Data Service</bold>: Not Connected",
		"<bold>Battery Level</bold>: 57%"})
	{
	    assertTrue(line + " not shown: " + shown, shown.contains(line));
	}
	// the GPS detail: the fix's latitude and longitude under their own labels
	assertNotNull("no GPS detail: " + shown, await(activity, "Latitude: 37.5\n  Longitude: -122.25\n", 1000));
    }

    static Activity openDiagnostics() throws Exception
    {
	return openDiagnostics(false);
    }

    /**
     * Main menu (the login's phone number stored, a battery level given), then its Diagnostics entry; GPS
     * fixes come in until the diagnostics page (38001) is up. First without a fix (noFixFirst): once the GPS
     * request's 16 s have passed, the entry's box (-2147445644) says so (7336); its OK, then Back to the menu.
     */
    private static Activity openDiagnostics(boolean noFixFirst) throws Exception
    {
	ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	Activity activity = MenuDriver.toMainMenu();
	// as the login page's script stores the phone number (Login.storePTN: the profile's field 0 0)
	BaseApplication.getInstance().getServerProxy().putValue((byte) 0, (byte) 0, "4165550123");
	RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
		.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
	if (noFixFirst)
	{
	    MenuDriver.tap(activity, "Diagnostics");
	    assertNotNull("the box says nothing: " + texts(activity), await(activity, "No GPS fix was found.", 60000));
	    MenuDriver.tap(activity, "OK");
	    MenuDriver.press(activity, android.view.KeyEvent.KEYCODE_BACK);
	    assertNotNull("no main menu: " + texts(activity), await(activity, "Drive To"));
	}
	MenuDriver.tap(activity, "Diagnostics");
	long end = System.currentTimeMillis() + 30000;
	for (int i = 0; await(activity, "<bold>GPS Status</bold>: 100%", 50) == null && System.currentTimeMillis() < end; i++)
	{
	    if (i % 4 == 0)
	    {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(-122.25);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		gps.simulateLocation(fix);
	    }
	    idle(50);
	}
	return activity;
    }
}

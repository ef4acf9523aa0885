package com.fenvovel.module.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.browser.android.ScriptBridge;
import com.fenvovel.module.nav.MenuDriver;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * A page's script asks Gps.getLastKnownLocation (through ScriptBridge, the script functions
 * AndroidBrowserController gives the browser) after the app started from the launcher and Android's
 * LocationManager reported a fix: the answer's longs 1 and 2 are that fix's latitude and longitude (1e-5 deg).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptLastKnownLocationTest
{
    @Test
    public void thePageScriptGetsTheFixsLatitudeAndLongitude() throws Exception
    {
	Context context = RuntimeEnvironment.getApplication();
	ShadowLocationManager gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	MenuDriver.toMainMenu();
	Location fix = new Location(LocationManager.GPS_PROVIDER);
	fix.setLatitude(37.78);
	fix.setLongitude(-122.42);
	fix.setAccuracy(5);
	fix.setTime(System.currentTimeMillis());
	gps.simulateLocation(fix);
	// The page's script asks until the app has the fix (before it, the answer is the default: the map centre).
	DataBuffer answer = null;
	for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; MenuDriver.idle(100))
	{
	    answer = (DataBuffer) new ScriptBridge().call("Gps.getLastKnownLocation", new Vector(), null);
	    if (answer.readLong(2) == -12242000L)
	    {
		break;
	    }
	}
	assertEquals(3778000L, answer.readLong(1));
	assertEquals(-12242000L, answer.readLong(2));
    }
}

package com.fenvovel.gps.android;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;

import com.fenvovel.module.nav.MenuDriver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.fenvovel.app.android.fido.FenvoVel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * A GPS fix from Android's LocationManager reaches the app on the start path: FenvoVel.onStart hands the
 * Android GPS reader its context (AndroidGpsProvider.attachContext), the start runs StartGpsRunnable, and a fix
 * that Robolectric's LocationManager reports is what the main menu's "Last Fix" (BrowserFlow action 10006) sends
 * to the page, which shows its coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class LastFixFromLocationManagerTest
{
    @Test
    public void aLocationManagerFixIsTheMenusLastFix() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Context app = RuntimeEnvironment.getApplication();
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	tap(await(activity, "Accept"));
	MenuDriver.logIn(activity);
	assertNotNull("main menu not shown: " + texts(activity), await(activity, "Last Fix", 60000));
	for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; idle(50))
	{
	}

	Location fix = new Location(LocationManager.GPS_PROVIDER);
	fix.setLatitude(37.78);
	fix.setLongitude(-122.42);
	fix.setAccuracy(5);
	fix.setTime(System.currentTimeMillis());
	shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; idle(50))
	{
	}
	// The screen is drawn, as Android draws it before the user taps (the labels' looks set up their select command
	// when they are shown).
	View screen = activity.getWindow().getDecorView();
	screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
	tap(await(activity, "Last Fix"));
	// The page's line "(lat, lon), accuracy ..." holds the fix the app sent.
	double[] shown = null;
	for (long end = System.currentTimeMillis() + 30000; shown == null && System.currentTimeMillis() < end; idle(100))
	{
	    for (String t : texts(activity))
	    {
		if (t.startsWith("(") && t.indexOf(')') > 0)
		{
		    String[] ll = t.substring(1, t.indexOf(')')).split(",");
		    shown = new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
		}
	    }
	}
	assertNotNull("the page shows no fix: " + texts(activity), shown);
	assertEquals(37.78, shown[0], 0.0001);
	assertEquals(-122.42, shown[1], 0.0001);
    }
}

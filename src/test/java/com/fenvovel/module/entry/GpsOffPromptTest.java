package com.fenvovel.module.entry;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;

import com.fenvovel.module.nav.MenuDriver;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.fenvovel.app.android.fido.FenvoVel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * The GPS-off prompt through the app's own start: with the GPS provider off, StartupFlow.initDiagnostics posts 111010 and the
 * user gets the GPS-off prompt 11017 ("Settings", "Continue without GPS"). "Continue without GPS" (10106,
 * action 14) goes on with the start: terms (first run), Accept, the servers' main menu. ("Settings", action 13,
 * starts the location settings and then shuts the app down with System.exit (ShutdownTask), which would end the
 * test's VM: not tapped here.)
 */
@RunWith(RobolectricTestRunner.class)
public class GpsOffPromptTest
{
    @Test
    public void gpsOffPromptContinuesWithoutGpsToTheMenu() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Context app = RuntimeEnvironment.getApplication();
	shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();

	View go = await(activity, "Continue without GPS");
	assertNotNull("GPS-off prompt not shown: " + texts(activity), go);
	assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("GPS is off", "Settings")));
	tap(go);
	View accept = await(activity, "Accept");
	assertNotNull("terms not shown after continue: " + texts(activity), accept);
	tap(accept);
	MenuDriver.logIn(activity);
	assertNotNull("main menu not shown: " + texts(activity), await(activity, "Drive To", 60000));
    }
}

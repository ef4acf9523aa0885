package com.fenvovel.module.nav;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.route.RouteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * From the main menu: with a GPS fix, "Drive To" on the servers' page (System.doAction 9001 with the
 * page's stop) goes through BrowserModule and NavigationFlow to the moving map, which asks the routing
 * server (Decimated_MultiRoute) for routes to that stop and gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveToTest
{
    @Test
    public void driveToFromTheMenuGetsRoutesToThePagesStop() throws Exception
    {
	Context context = RuntimeEnvironment.getApplication();
	ShadowLocationManager gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	Activity activity = MenuDriver.toMainMenu();
	Location fix = new Location(LocationManager.GPS_PROVIDER);
	fix.setLatitude(37.78);
	fix.setLongitude(-122.42);
	fix.setAccuracy(5);
	fix.setTime(System.currentTimeMillis());
	gps.simulateLocation(fix);
	MenuDriver.tap(MenuDriver.await(activity, "Drive To"));

	RouteController routing = BaseApplication.getInstance().getRouteController();
	long end = System.currentTimeMillis() + 30000;
	while ((routing.getDestStop() == null || routing.getAlternativeRoutes() == null) && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	assertNotNull("no destination handed to routing", routing.getDestStop());
	assertTrue("destination " + routing.getDestStop().getName(), routing.getDestStop().getName().length() > 0);
	assertNotNull("no routes from the routing server", routing.getAlternativeRoutes());
    }
}

package com.fenvovel.module.browser.localservice.ooc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.nav.movingmap.GuidanceFromRouteChoicesTest;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A trip driven (the menu's Drive To, "go" on the route choices) and ended (the moving map's exit, 217020)
 * is kept (RouteController.pause -> RouteCache); then, with the radio off, the menu's "No Coverage"
 * (DriveToOffCoverageCheck) offers the kept trip's stop instead of the error NoRoutes, and the kept route is found
 * near a fix on it (RouteManager2.getRouteSegments); picked with no fix, its wait box stays until Cancel; picking it there
 * starts guidance on it (MovingMapModel, lastTripKey), and Back on it returns to the page (OocFlow's result "Back");
 * with the server out of reach, that page request's failure shows on the page (BrowserCore.onTitle).
 */
@RunWith(RobolectricTestRunner.class)
public class StoredTripTest
{
    @Test
    public void anEndedTripIsOfferedWithTheRadioOff() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	GuidanceFromRouteChoicesTest.fix();
	long fixed = System.currentTimeMillis();
	// the menu's Drive To (the page's doAction 9001 to a place near the position)
	MenuDriver.tap(activity, "Drive To");
	GuidanceFromRouteChoicesTest.tapGo();
	assertTrue("guidance not started", GuidanceFromRouteChoicesTest.awaitGuidance());
	// the trip ends: the moving map's exit
	BrowserModule.getInstance().navigationModule.pushRequest(217020, null);
	assertNotNull("menu not back: " + MenuDriver.texts(activity), MenuDriver.await(activity, "No Coverage"));

	Vector kept = BaseApplication.getInstance().getRouteController().getRouteList(1);
	assertTrue("the trip is not kept", kept != null && kept.size() == 1);
	// the kept stop's city (Stop.getAddress)
	String place = ((Stop) kept.elementAt(0)).getAddress();

	// the radio off: no network, no mobile data
	shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_DISCONNECTED);
	assertTrue(BaseApplication.getInstance().getRadio().isOffline());
	// and no GPS fix of late (with one, only kept routes near it would be offered)
	shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	MenuDriver.idle(4000);
	MenuDriver.tap(activity, "No Coverage");
	for (long end = System.currentTimeMillis() + 30000; !MenuDriver.texts(activity).toString().contains(place) && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(100);
	}
	assertTrue("no stored trip offered: " + MenuDriver.texts(activity), MenuDriver.texts(activity).toString().contains(place));

	// with a fix where the trip starts (the car on it), the page's search for kept routes near the car
	// (RadioOffRouteHandler; the pick's check, OocLocationHandler) finds the kept trip, not NoCloseRoutes
	Vector near = BaseApplication.getInstance().getRouteController().getRouteSegments(0, 3778000, -12242000, 20000);
	assertTrue("the kept trip is not found where the car is on it", near != null && near.size() == 1);

	// picked when the last fix is older than a GPS request takes (30 s), the wait box (20) stays while the request
	// runs (the scheduler's ticks closed it), and its Cancel button cancels the request and closes it
	shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	MenuDriver.idle(Math.max(0, fixed + 31000 - System.currentTimeMillis()));
	String row = ((Stop) kept.elementAt(0)).getHouseNumber() + " " + ((Stop) kept.elementAt(0)).getStreet();
	MenuDriver.tap(activity, row);
	MenuDriver.idle(3000);
	assertNotNull("the wait box went: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Getting your location", 100));
	MenuDriver.tap(activity, "Cancel");
	MenuDriver.idle(500);
	assertTrue("the wait box stays: " + MenuDriver.texts(activity), !MenuDriver.texts(activity).contains("Getting your location"));

	// picking the kept trip with the car on it starts guidance on the kept route (the GPS's fixes each second: after a
	// gap its noise filter, GpsTrackFilter2, takes a run of them)
	for (int i = 0; i < 6; i++)
	{
	    GuidanceFromRouteChoicesTest.fix();
	    MenuDriver.idle(1000);
	}
	MenuDriver.tap(activity, row);
	assertTrue("guidance not started on the kept trip: " + MenuDriver.texts(activity), GuidanceFromRouteChoicesTest.awaitGuidance());
	assertTrue("no kept route's steps", BaseApplication.getInstance().getNavigationController().getTracker().getRoute().getSegmentCount() > 0);
	// Back on it ends the trip back at the page that offered it, with its "Back" (before: the browser ended, a dark screen)
	MenuDriver.press(activity, android.view.KeyEvent.KEYCODE_BACK);
	assertNotNull("not back at the page: " + MenuDriver.texts(activity), MenuDriver.await(activity, "result: {\"CallbackID\":\"Back\"}"));

	// picked again, and the server out of reach too (the stand-in stopped while its guidance runs): Back shows the page
	// request's failure on the page (before: the route choices' map, and no Back answered), and Back on it closes it on the page
	MenuDriver.tap(activity, "No Coverage");
	for (int i = 0; i < 6; i++)
	{
	    GuidanceFromRouteChoicesTest.fix();
	    MenuDriver.idle(1000);
	}
	MenuDriver.tap(activity, row);
	assertTrue("guidance not started on the kept trip again: " + MenuDriver.texts(activity), GuidanceFromRouteChoicesTest.awaitGuidance());
	MenuDriver.standIn.stop(0);
	MenuDriver.press(activity, android.view.KeyEvent.KEYCODE_BACK);
	View message = MenuDriver.await(activity, "Cannot connect to server");
	assertNotNull("no message: " + MenuDriver.texts(activity), message);
	// Back on the message goes to its window, the one on top (the activity's is the menu page's Back, the app's exit);
	// the message closes before its own 10 s are up, and the menu page shows, the app on the screen
	MenuDriver.press(activity, KeyEvent.KEYCODE_BACK);
	for (long end = System.currentTimeMillis() + 5000; MenuDriver.texts(activity).toString().contains("Cannot connect to server")
		&& System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertTrue("the message stays: " + MenuDriver.texts(activity), MenuDriver.await(activity, "No Coverage") != null
		&& !MenuDriver.texts(activity).toString().contains("Cannot connect to server"));
	assertTrue("the app left the screen", !shadowOf(activity).isTaskMovedToBack());
    }
}

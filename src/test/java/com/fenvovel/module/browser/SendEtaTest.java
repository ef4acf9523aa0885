package com.fenvovel.module.browser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.nav.movingmap.GuidanceFromRouteChoicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * For a trip planned in route confirm (Go asks the page for the destination, a place is picked, Go, "go" on the
 * route choices): the moving map's menu's Send ETA gives the page "SendETA" with the user's name and the trip's end,
 * the place that route confirm shows as To, and the page shows whose ETA goes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendEtaTest
{
    @Test
    public void pageGetsSendEtaWithTheDestination() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	GuidanceFromRouteChoicesTest.fix();
	assertNotNull(MenuDriver.texts(activity).toString(), MenuDriver.tapUntil(activity, "Route Confirm", "Go"));
	assertNotNull(MenuDriver.texts(activity).toString(), MenuDriver.tapUntil(activity, "Go", "result: Select Destination Address"));
	assertNotNull(MenuDriver.texts(activity).toString(), MenuDriver.tapUntil(activity, "City Hall", "Go"));
	String to = null;
	for (String text : MenuDriver.texts(activity))
	{
	    to = text.contains("To:") ? text.substring(text.lastIndexOf('\n') + 1) : to;
	}
	MenuDriver.tap(activity, "Go");
	GuidanceFromRouteChoicesTest.tapGo();
	assertTrue("guidance not started", GuidanceFromRouteChoicesTest.awaitGuidance());

	MenuDriver.selectMenuItem(activity, "Send ETA");
	assertNotNull("no ETA to " + to + ": " + MenuDriver.texts(activity), MenuDriver.await(activity, "ETA of Unknown User to " + to));

	// also in a leg to a stop that the search along's page picks, Send ETA (a while after that guidance shows, as a
	// user sends it) and its Back to Guidance keep the trip's end, which the page offers once the stop's trip is left
	assertNotNull(MenuDriver.tapUntil(activity, "Back to Guidance", "Summary"));
	assertNotNull(MenuDriver.texts(activity).toString(), MenuDriver.tapUntil(activity, "Search", "Fuel Stop"));
	MenuDriver.tap(activity, "Fuel Stop");
	GuidanceFromRouteChoicesTest.tapGo();
	MenuDriver.await(activity, "Summary");
	MenuDriver.idle(3000);
	MenuDriver.selectMenuItem(activity, "Send ETA");
	MenuDriver.tap(activity, "Back to Guidance");
	assertNotNull(MenuDriver.await(activity, "Summary"));
	for (long end = System.currentTimeMillis() + 30000; MenuDriver.await(activity, "Drive To", 3000) == null && System.currentTimeMillis() < end; )
	{
	    MenuDriver.press(activity, android.view.KeyEvent.KEYCODE_BACK);
	}
	assertNotNull("no Continue to the trip's end: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Continue to"));
    }
}

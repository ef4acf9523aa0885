package com.fenvovel.module.nav.routeconfirm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu: "Route Confirm" (the page's StartRouteConfirm redirect) opens route confirm
 * (RouteConfirmFlow, screen 19002) with its From row (the current location) and To row. To asks the page for
 * the destination's address (217001 -> BrowserFlow.onCode(15)); the place picked there comes back to route
 * confirm (RestoreOrignOrDest -> NavigationFlow 200004), and Go routes from the origin picked the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteConfirmTest
{
    @Test
    public void routeConfirmFromTheMenuShowsFromAndTo() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	assertNotNull("no From row: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Route Confirm", "<bold>From:</bold>"));
	assertNotNull("no To row: " + MenuDriver.texts(activity), MenuDriver.await(activity, "<bold>To:</bold>"));
	// with no origin given, the route starts at the current location (the rows follow the title)
	assertTrue(MenuDriver.texts(activity).toString(), MenuDriver.texts(activity).get(1).endsWith("Current location"));

	assertNotNull("no address asked: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "<bold>To:</bold>", "result: Select Destination Address"));
	assertNotNull("no pick back: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Harbor Plaza", "<bold>From:</bold>"));
	assertTrue(MenuDriver.texts(activity).toString(), !MenuDriver.texts(activity).get(2).endsWith("Current location"));
	assertNotNull("no origin asked: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "<bold>From:</bold>", "result: Select Origin Address"));
	assertNotNull("no pick back: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "City Hall", "<bold>From:</bold>"));
	assertTrue(MenuDriver.texts(activity).toString(), !MenuDriver.texts(activity).get(1).endsWith("Current location"));

	// Go: the route summary of the route between the two
	MenuDriver.tap(activity, "Go");
	for (long end = System.currentTimeMillis() + 30000; !MenuDriver.texts(activity).toString().contains(" total") && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(100);
	}
	assertTrue("no route: " + MenuDriver.texts(activity), MenuDriver.texts(activity).toString().contains(" total"));
    }
}

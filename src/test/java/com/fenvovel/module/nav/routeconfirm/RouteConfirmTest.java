package com.fenvovel.module.nav.routeconfirm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12 from the main menu: "Route Confirm" (the page's StartRouteConfirm redirect) opens route confirm
 * (RouteConfirmFlow, screen 19002) with its From row (the current location) and To row.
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
	// with no origin given, the route starts at the current location
	assertTrue(MenuDriver.texts(activity).toString(), MenuDriver.texts(activity).get(0).endsWith("Current location"));
    }
}

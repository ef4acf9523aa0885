package com.fenvovel.module.nav.routeconfirm;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Route confirm's failures: Go with no destination asks the page for it (as To does), whose Back returns to route confirm
 * (the user changed his mind), and a route that the servers can't give (the stand-in stopped) is said so.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteConfirmGoTest
{
    @Test
    public void goSaysWhyItCannotRoute() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	assertNotNull(MenuDriver.texts(activity).toString(), MenuDriver.tapUntil(activity, "Route Confirm", "Go"));
	assertNotNull("no destination asked: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Go", "result: Select Destination Address"));
	MenuDriver.press(activity, android.view.KeyEvent.KEYCODE_BACK);
	assertNotNull("no route confirm after Back: " + MenuDriver.texts(activity), MenuDriver.await(activity, "<bold>To:</bold>"));
	assertNotNull("no destination asked: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Go", "result: Select Destination Address"));
	assertNotNull("no pick back: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Harbor Plaza", "Go"));

	MenuDriver.standIn.stop(0);
	assertNotNull("no message: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Go", "The route could not be calculated."));
    }
}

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
 * J18 for a trip planned in route confirm (Go asks the page for the destination, a place is picked, Go, "go" on the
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
    }
}

package com.fenvovel.module.browser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvovel.module.nav.MenuDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu the user opens the upgrade offer and selects Buy; the page's script asks
 * the carrier's subscriber id (Purchase.getSubID, from the carrier's subscriber service), the browser's
 * next request carries it to the server, and the answer names that subscriber and finds no payment (the
 * billing stand-in answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePageTest
{
    private static final String SUBID = "com.fenvovel.app.android.bell.subid";

    @Test
    public void buyingSendsTheSubscriberIdAndIsNotPaid() throws Exception
    {
	// none kept yet: AndroidPlatform.getSubscriberId asks the carrier's subscriber service (the stand-in,
	// under the servers setting), which knows the subscriber by the PTN logged in with
	System.clearProperty(SUBID);
	Activity activity = MenuDriver.toMainMenu();
	try
	{
	    View buy = MenuDriver.tapUntil(activity, "Upgrade", "Buy");
	    assertNotNull("offer not shown: " + MenuDriver.texts(activity), buy);
	    // a tap made before the page is ready is dropped: tapped again while the offer stays
	    View answer = null;
	    for (int i = 0; i < 3 && answer == null; i++)
	    {
		MenuDriver.tap(buy);
		answer = MenuDriver.await(activity, "Subscriber: ", 10000);
	    }
	    List<String> texts = MenuDriver.texts(activity);
	    assertNotNull("no answer shown: " + texts, answer);
	    assertTrue(texts.toString(), texts.contains("Subscriber: 4155550100"));
	    assertTrue(texts.toString(), texts.contains("Not paid: no payment was made for this subscriber"));
	}
	finally
	{
	    System.clearProperty(SUBID);
	}
    }
}

package com.fenvovel.module.shareandmore.preference;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.module.AppSettings;
import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu: in a maps build (appConfig MD_IS_TN_BUILD, AppSettings.ready) "Preferences" lists the
 * categories of the preference tree; the "Settings" category shows the service plan (item 4); a plan that is not
 * the user's (no '@' in its name) asks to upgrade, and Yes (PreferenceController action 14) opens the store URL
 * with ACTION_VIEW (AndroidHandset.openUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePlanUpgradeTest
{
    @Test
    public void upgradeFromServicePlanOpensStorePage() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	// a maps build (the shipped appConfig.dat is a Fido build's: no maps product, no service plan row)
	AppSettings.getInstance().ready = true;
	try
	{
	    tap(activity, "Preferences");
	    tap(activity, "Settings");
	    // the service plan row shows the user's plan
	    tap(activity, "Basic");
	    // a plan that is not the user's is offered greyed; choosing it asks to upgrade
	    tap(activity, "<grey>Premium");
	    assertNotNull("no upgrade question: " + texts(activity), await(activity, "Upgrade your service plan now?", 10000));
	    tap(activity, "Yes");
	    Intent view = null;
	    for (long end = System.currentTimeMillis() + 10000; view == null && System.currentTimeMillis() < end; idle(50))
	    {
		Intent next = shadowOf(activity).getNextStartedActivity();
		view = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
	    }
	    assertNotNull("no ACTION_VIEW started: " + texts(activity), view);
	    assertEquals("https", view.getData().getScheme());
	    assertEquals("store.example", view.getData().getHost());
	}
	finally
	{
	    AppSettings.getInstance().ready = false;
	}
    }
}

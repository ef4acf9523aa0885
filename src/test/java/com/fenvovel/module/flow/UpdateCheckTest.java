package com.fenvovel.module.flow;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's update check (common code 11, ModuleFlow -2147483618) as the main menu's browser runs it when it resumes:
 * the upgrade is offered only to an account whose stored type must upgrade (10, 13, 14); the account the servers'
 * stand-in leaves (no paid or trial type) is offered nothing, and the licence check is not passed by either; Yes
 * on the offer opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest
{
    @Test
    public void upgradeIsOfferedOnlyToAnAccountThatMustUpgradeAndYesOpensTheStore() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	BrowserFlow.getInstance().resumeFlow();
	assertNull("upgrade offered to " + ServerProxyRegistry.getInstance().getAddress().getPriority() + ": " + texts(activity),
		await(activity, "Upgrade your service now?", 3000));

	// the account type Get_Account_Status stores for a trial that has ended
	AccountInfo account = ServerProxyRegistry.getInstance().getAddress();
	account.setPriority(10);
	account.save();
	BrowserFlow.getInstance().resumeFlow();
	assertNotNull("no upgrade offer: " + texts(activity), await(activity, "Upgrade your service now?", 10000));
	tap(activity, "No");
	assertNotNull("not back on the menu: " + texts(activity), await(activity, "Drive To", 10000));
	assertNull(await(activity, "Upgrade your service now?", 500));

	// Yes opens the store page
	BrowserFlow.getInstance().resumeFlow();
	assertNotNull("no upgrade offer: " + texts(activity), await(activity, "Upgrade your service now?", 10000));
	tap(activity, "Yes");
	Intent view = null;
	for (long end = System.currentTimeMillis() + 10000; view == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    Intent next = shadowOf(activity).getNextStartedActivity();
	    view = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
	}
	assertNotNull("no store page: " + texts(activity), view);
    }
}

package com.fenvovel.module.flow;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J41's update check (common code 11, ModuleFlow -2147483618) as the main menu's browser runs it when it resumes:
 * the upgrade is offered only to an account whose stored type must upgrade (10, 13, 14); the account the servers'
 * stand-in leaves (no paid or trial type) is offered nothing, and the licence check is not passed by either.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest
{
    @Test
    public void upgradeIsOfferedOnlyToAnAccountThatMustUpgrade() throws Exception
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
	// the dialog's No (the menu behind it has "No Coverage")
	MenuDriver.tap(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No"));
	assertNotNull("not back on the menu: " + texts(activity), await(activity, "Drive To", 10000));
	assertNull(await(activity, "Upgrade your service now?", 500));
    }

    /** The view in the tree that shows exactly the text, or null. */
    private static View shown(View v, String text)
    {
	CharSequence t = MenuDriver.textOf(v);
	if (t != null && text.equals(t.toString().trim()))
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = shown(((ViewGroup) v).getChildAt(i), text);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }
}

package com.fenvovel.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.fenvovel.app.android.fido.ExitTriggerTest.NoExit;
import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back on a sub-page (Upgrade) goes back to the main menu, with no dialog left over the pages
 * (the pages carry no note), and Back on the main menu leaves the browser to home, which ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest
{
    @Test
    public void backGoesThroughThePagesAndOutFromTheMenu() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	assertNotNull("offer not shown: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Upgrade", "Buy"));
	back(activity);
	assertNotNull("menu not shown after Back: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Drive To", 10000));
	assertNull(MenuDriver.texts(activity).toString(), MenuDriver.await(activity, "Buy", 0));
	assertTrue("left over the menu: " + MenuDriver.texts(activity), MenuDriver.texts(activity).get(0).equals("Drive To"));

	SecurityManager before = System.getSecurityManager();
	NoExit exit = new NoExit();
	System.setSecurityManager(exit);
	try
	{
	    back(activity);
	    for (long end = System.currentTimeMillis() + 45000; exit.status == null && System.currentTimeMillis() < end; )
	    {
		MenuDriver.idle(100);
	    }
	    assertEquals(Integer.valueOf(0), exit.status);
	}
	finally
	{
	    for (Thread t : Thread.getAllStackTraces().keySet())
	    {
		if (t.getName().startsWith("--exit"))
		{
		    t.join(20000);
		}
	    }
	    System.setSecurityManager(before);
	}
    }

    /** The back key pressed and released on the focused view, as Android sends it. */
    private static void back(Activity activity)
    {
	shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
	activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

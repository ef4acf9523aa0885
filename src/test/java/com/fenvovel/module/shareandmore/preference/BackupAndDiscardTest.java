package com.fenvovel.module.shareandmore.preference;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.fenvovel.module.entry.data.backup.SessionBackup;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu's "Preferences": a new language (the tree's type-9 item) saved starts the backup and
 * restore (PreferenceController action 23, BackupTask), which keeps the user's data for the restore at the next
 * start (SessionBackup.pendingSend); and a change left unsaved is offered to be saved, or discarded.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAndDiscardTest
{
    @Test
    public void languageChangeStartsBackupAndChangeCanBeDiscarded() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	tap(activity, "Preferences");
	choose(activity, "English", "Français");
	tap(activity, "Save");
	for (long end = System.currentTimeMillis() + 20000; !SessionBackup.getInstance().pendingSend && System.currentTimeMillis() < end; )
	{
	    idle(50);
	}
	assertTrue("no backup taken: " + texts(activity), SessionBackup.getInstance().pendingSend);
	assertNotNull("not back on the menu: " + texts(activity), await(activity, "Drive To"));

	tap(activity, "Preferences");
	choose(activity, "Kilometres", "Miles");
	activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	assertNotNull("no save question: " + texts(activity), await(activity, "Save your changes?", 10000));
	tap(activity, "Discard");
	assertNotNull("no categories: " + texts(activity), await(activity, "Settings", 10000));
	assertEquals("kilometres kept", 0, ServerProxyRegistry.getInstance().getTraffic().getItemValue(1));
    }

    /** Opens the choice row's menu and picks the choice; the row has the focus, as the host gives it. */
    private static void choose(Activity activity, String row, String choice) throws InterruptedException
    {
	// a tap made before the form is ready is dropped
	assertNotNull("no choices: " + texts(activity), MenuDriver.tapUntil(activity, row, choice));
	shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
	tap(activity, choice);
	assertNotNull("not chosen: " + texts(activity), await(activity, choice, 5000));
    }
}

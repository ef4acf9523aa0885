package com.fenvovel.module.shareandmore.preference;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu: "Preferences" (StartPreference -> ShareAndMoreScreen, PreferenceFlow) lists the
 * settings of the app's preference tree (a Fido build's own, assets global/en_CA/modules); the e-mail typed and
 * saved is checked, kept in the tree (store 28) and synced (SyncPreference through ProfileStore) to the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    @Test
    public void emailChangedInPreferencesIsCheckedSavedAndSynced() throws Exception
    {
	StringBuffer seen = SettingsUi.captureOutput();
	Activity activity = MenuDriver.toMainMenu();
	// the start-up sync's own SyncPreference is not the one looked for
	seen.setLength(0);
	tap(activity, "Preferences");
	assertNotNull("no e-mail row: " + texts(activity), await(activity, "E-mail:", 10000));
	assertTrue(texts(activity).toString(), texts(activity).contains("Kilometres") && texts(activity).contains("Built-in GPS"));
	EditText field = SettingsUi.fieldAfter(activity, "E-mail:");
	assertNotNull("no e-mail field: " + texts(activity), field);
	// the user taps into the field, then types; a bad e-mail is refused with its message (PreferenceController
	// action 4: message 717, the dialog's button string 7) and the form is built again
	field.requestFocus();
	idle(50);
	field.setText("ann@");
	tap(activity, "Save");
	assertNotNull("no message: " + texts(activity), await(activity, "Enter a valid e-mail address.", 10000));
	tap(activity, "OK");
	assertNotNull("not back on the settings: " + texts(activity), await(activity, "E-mail:", 10000));
	assertEquals("", ServerProxyRegistry.getInstance().getTraffic().getItemText(24));
	field = SettingsUi.fieldAfter(activity, "E-mail:");
	field.requestFocus();
	idle(50);
	field.setText("ann@example.com");
	tap(activity, "Save");
	long end = System.currentTimeMillis() + 10000;
	while (!saved("ann@example.com", 119000006) && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertTrue("e-mail not saved in the preference tree", saved("ann@example.com", 119000006));
	assertEquals("ann@example.com", ServerProxyRegistry.getInstance().getTraffic().getItemText(24));

	// Synced: the stand-in got the e-mail by SyncPreference.
	String sync = SettingsUi.awaitLine(seen, "[stand-in] SyncPreference:", 20000);
	assertNotNull("no SyncPreference reached the stand-in", sync);
	assertTrue(sync, sync.contains("EMAIL=ann@example.com"));
    }

    /** Whether store 28 holds the text under the key (a preference tree's bytes). */
    private static boolean saved(String text, int key) throws Exception
    {
	byte[] tree = DataStoreRegistry.getStore(28).get(new Integer(key));
	return tree != null && new String(tree, "ISO-8859-1").contains(text);
    }
}

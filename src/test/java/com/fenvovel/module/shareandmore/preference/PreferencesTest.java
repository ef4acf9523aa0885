package com.fenvovel.module.shareandmore.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J39 from the main menu: "Preferences" (StartPreference -> ShareAndMoreScreen, PreferenceFlow) lists the
 * settings of the app's preference tree (a Fido build's own, assets global/en_CA/modules); the e-mail typed and
 * saved is kept in the tree (store 28) and synced (SyncPreference through ProfileStore) to the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    @Test
    public void emailChangedInPreferencesIsSavedAndSynced() throws Exception
    {
	StringBuffer seen = SettingsUi.captureOutput();
	SettingsUi ui = SettingsUi.atMainMenu();
	ui.tap("Preferences");
	assertNotNull("no e-mail row: " + ui.texts(), ui.await("E-mail:", 10000));
	assertTrue(ui.texts().toString(), ui.texts().contains("Kilometres") && ui.texts().contains("Built-in GPS"));
	EditText field = ui.fieldAfter("E-mail:");
	assertNotNull("no e-mail field: " + ui.texts(), field);
	// the user taps into the field, then types
	field.requestFocus();
	SettingsUi.idle();
	field.setText("ann@example.com");
	ui.tap("Save");
	long end = System.currentTimeMillis() + 10000;
	while (!saved("ann@example.com", 119000006) && System.currentTimeMillis() < end)
	{
	    SettingsUi.idle();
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

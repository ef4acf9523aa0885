package com.fenvovel.module.entry.secretkey;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.press;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.gps.SimulatedGpsEngine;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The secret menu through the app's own start: the hidden gesture on the splash (three taps in the top-right 80x80 corner
 * within 2 s) opens the secret-functions menu (SecretKeyFlow, 37001); there the GPS source (37004, key 1001,
 * ServiceProvider.getGpsSource), a service URL (Host List 37003 -> CommManager.setServerUrl, store 25) and the URL
 * group (37002, key 1008 -> CommManager.setServerMapping) are changed. Only what is stored and mapped is checked:
 * the group picked is a test row that names the stand-in, so no address the code names is ever called.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretFunctionsTest
{
    @Test
    public void cornerTapsOpenTheSecretMenuWhoseScreensSetGpsSourceUrlsAndServerGroup() throws Exception
    {
	Activity activity = MenuDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	// Server group 1 becomes a test row that names the stand-in (as group 0 does, under another path).
	String[] row = CommManager.serverTable[0].clone();
	row[0] = "Test group";
	row[2] = row[2] + "?group=1";
	CommManager.serverTable[1] = row;
	SecretIdentityTest.openSecretMenu(activity);

	// "Simulated GPS" (row 2) stores 8 under key 1001; the GPS source read at the next start is the simulator.
	tap(activity, "Gps List");
	tap(activity, "Simulated GPS");
	await(activity, "Host List", 10000);
	assertEquals(8, ServerProxyRegistry.getInstance().getMap().getInt(1001));
	ServiceProvider.resetGpsSource();
	assertTrue(AppContext.getInstance().getGpsSource() instanceof SimulatedGpsEngine);

	// Host List: the SyncResource field edited and submitted goes to the locator and to store 25.
	tap(activity, "Host List");
	String edited = CommManager.serverTable[0][2] + "?edited=1";
	EditText field = SettingsUi.fieldAfter(activity, "SyncResource:");
	assertNotNull("no SyncResource field: " + texts(activity), field);
	field.setText(edited);
	tap(activity, "Submit");
	await(activity, "Url Group List", 10000);
	assertEquals(edited, BaseApplication.getInstance().getServiceLocator().getActionUrl("SyncResource"));
	assertEquals(edited, new String(DataStoreRegistry.getStore(25).get(new Integer(7))));

	// Url Group List: group 1 (the test row) is stored under 1008 and mapped; the edited URLs are dropped.
	tap(activity, "Url Group List");
	tap(activity, "Test group");
	await(activity, "Host List", 10000);
	assertEquals(1, ServerProxyRegistry.getInstance().getMap().getInt(1008));
	assertEquals(row[2], BaseApplication.getInstance().getServiceLocator().getActionUrl("SyncResource"));
	assertEquals(0, DataStoreRegistry.getStore(25).size());

	// Back leaves the menu: the start-up that the gesture on the splash broke off goes on to the terms.
	press(activity, KeyEvent.KEYCODE_BACK);
	assertNotNull("start-up not gone on: " + texts(activity), await(activity, "Accept", 30000));

	// The hidden gesture on the terms screen: one corner tap counts once and lapses after 2 s; then three space presses
	// (not two) open the menu, and Back returns to the terms.
	SecretIdentityTest.tapCorner(activity);
	idle(2100);
	press(activity, KeyEvent.KEYCODE_SPACE);
	press(activity, KeyEvent.KEYCODE_SPACE);
	assertNull("menu opened before the third tap", await(activity, "Gps List", 300));
	press(activity, KeyEvent.KEYCODE_SPACE);
	assertNotNull("secret menu not shown: " + texts(activity), await(activity, "Gps List", 10000));
	press(activity, KeyEvent.KEYCODE_BACK);
	assertNotNull("terms not shown again: " + texts(activity), await(activity, "Accept", 10000));
    }
}

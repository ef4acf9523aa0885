package com.fenvovel.module.entry.secretkey;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvovel.module.AppSettings;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Identity screens on the secret-functions menu (opened as in SecretFunctionsTest): the network type (37007, key
 * 1022) and the carrier subscriber id (37011, key 101042 and the HTTP header's system property) are picked, a
 * device name is typed (37010, key 1035), the MViewer IP is stored (37012 -> 37013, key 1041), and the location
 * sources to disable (37008 -> 37009, key 1031; a text that is no number is answered as a wrong type).
 */
@RunWith(RobolectricTestRunner.class)
public class SecretIdentityTest
{
    @Test
    public void secretScreensStoreNetworkTypeCarrierIdViewerIpAndLocationType() throws Exception
    {
	Activity activity = MenuDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	openSecretMenu(activity);

	tap(activity, "Network Type List");
	tap(activity, "1");
	await(activity, "Carrier List", 10000);
	assertEquals(1, ServerProxyRegistry.getInstance().getMap().getInt(1022));

	tap(activity, "Carrier List");
	tap(activity, "023X");
	await(activity, "Set MViewer Ip", 10000);
	String subId = ServerProxyRegistry.getInstance().getMap().getString(101042);
	assertNotNull(subId);
	assertEquals(subId, System.getProperty("com.fenvovel.app.android.bell.subid"));

	// Change device shows its field; the name typed there is stored when the field is tapped (no row picked)
	tap(activity, "change device");
	View name = await(activity, AppSettings.getInstance().label, 10000);
	assertTrue("no device field: " + texts(activity), name instanceof EditText);
	((EditText) name).setText("Pixel");
	MenuDriver.tap(name);
	await(activity, "Set MViewer Ip", 10000);
	assertEquals("Pixel", ServerProxyRegistry.getInstance().getMap().getString(1035));
	assertEquals("Pixel", AppSettings.getInstance().label);

	tap(activity, "change location");
	// a text that is no number is answered as a type out of range is; Back returns to the field
	EditText type = SettingsUi.fieldAfter(activity, "Type:");
	type.requestFocus();
	type.setText("abc");
	tap(activity, "Save");
	assertNotNull("no wrong-type answer: " + texts(activity), await(activity, "CHANGE_DONE: The type your input is wrong.", 10000));
	assertEquals(-1, ServerProxyRegistry.getInstance().getMap().getInt(1031));
	MenuDriver.press(activity, KeyEvent.KEYCODE_BACK);
	await(activity, "Type:", 10000);
	type = SettingsUi.fieldAfter(activity, "Type:");
	type.requestFocus();
	type.setText("2");
	tap(activity, "Save");
	assertNotNull("no location confirmation: " + texts(activity), await(activity, "CHANGE_DONE: Disable CellID", 10000));
	assertEquals(2, ServerProxyRegistry.getInstance().getMap().getInt(1031));
	for (int i = 0; i < 3 && await(activity, "Set MViewer Ip", 100) == null; i++)
	{
	    MenuDriver.press(activity, KeyEvent.KEYCODE_BACK);
	    await(activity, "Set MViewer Ip", 3000);
	}

	tap(activity, "Set MViewer Ip");
	EditText ip = SettingsUi.fieldAfter(activity, "Host IP:");
	ip.requestFocus();
	ip.setText("10.1.2.3");
	tap(activity, "Save");
	assertNotNull("no MViewer confirmation: " + texts(activity), await(activity, "Set MViewer Ip to: 10.1.2.3", 10000));
	assertEquals("10.1.2.3", ServerProxyRegistry.getInstance().getMap().getString(1041));
    }

    /** The hidden gesture on the splash: three taps in the top-right 80x80 corner within 2 s. */
    static void openSecretMenu(Activity activity) throws InterruptedException
    {
	for (int i = 0; i < 3; i++)
	{
	    tapCorner(activity);
	}
	assertNotNull("secret menu not shown: " + texts(activity), await(activity, "Gps List", 10000));
    }

    /** One tap (down, then up) in the top-right corner, each touch an event to EntryMenuScreen.checkTripleTap. */
    static void tapCorner(Activity activity)
    {
	for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
	{
	    long t = SystemClock.uptimeMillis();
	    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 315, 5, 0));
	}
    }
}

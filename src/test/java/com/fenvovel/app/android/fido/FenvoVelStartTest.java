package com.fenvovel.app.android.fido;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.entry.StartupFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/**
 * Splash and terms through the app's own start: the launcher activity is built as Android builds it, the start's wait
 * box draws, the terms screen comes up after the splash, Accept is tapped, the user logs in on the
 * entry page and the app goes on, through the start-up sync, to the server-driven main menu, whose entries
 * only the servers' stand-in's entry page (login_startup_service/touch/startup.do) holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FenvoVelStartTest
{
    @Test
    public void termsAcceptedLeadToTheServersMainMenu() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();

	// The splash's wait box (-2147472630, a message box whose animation is a SuggestPanel) draws
	long end = System.currentTimeMillis() + 20000;
	while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertNotNull("no wait box at the start", ShadowDialog.getLatestDialog());
	ShadowDialog.getLatestDialog().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

	View accept = await(activity, "Accept");
	assertNotNull("terms screen not shown: " + texts(activity), accept);
	assertTrue(texts(activity).contains("Terms of use"));
	tap(accept);

	// the stand-in's entry page asks for a login: the page's script stores the number and PIN, sets the account
	// info of an unpaid account and starts the start-up sync, after which the entry page is the main menu
	MenuDriver.logIn(activity);
	assertNotNull("main menu not shown after the login: " + texts(activity), await(activity, "Drive To", 60000));
	assertTrue(StartupFlow.hasCredentials());
	assertEquals("4155550100", BaseApplication.getInstance().getServerProxy().getValue((byte) 0, (byte) 0));
	// the route settings arrived with the sync's SyncResource
	assertEquals("1", ServerProxyRegistry.getInstance().getRoute().getValue("MAP_PREFETCH"));
	AccountInfo account = ServerProxyRegistry.getInstance().getAddress();
	assertEquals("4155550100", account.getName());
	assertEquals(0, account.getPriority());
	// an unpaid account: the licence check stays closed
	assertFalse(account.isReady());
    }
}

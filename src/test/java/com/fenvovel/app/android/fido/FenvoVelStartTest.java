package com.fenvovel.app.android.fido;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/**
 * J01/J03 through the app's own start: the launcher activity is built as Android builds it, the start's wait
 * box draws, the terms screen (J03) comes up after the splash (J01), Accept is tapped, and the app goes on to the server-driven
 * main menu (J08), whose entries only the servers' stand-in's entry page (login_startup_service/touch/startup.do)
 * holds.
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

	// J01's wait box (-2147472630, a message box whose animation is a SuggestPanel) draws
	long end = System.currentTimeMillis() + 20000;
	while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertNotNull("no wait box at the start", ShadowDialog.getLatestDialog());
	ShadowDialog.getLatestDialog().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

	View accept = await(activity, "Accept");
	assertNotNull("terms screen (J03) not shown: " + texts(activity), accept);
	assertTrue(texts(activity).contains("Terms of use"));
	tap(accept);

	assertNotNull("main menu (J08) not shown after Accept: " + texts(activity), await(activity, "Drive To"));
    }
}

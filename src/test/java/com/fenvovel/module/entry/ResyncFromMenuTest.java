package com.fenvovel.module.entry;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.tapUntil;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandIn;

/**
 * Reconnecting from the main menu: "Resync" (redirect SyncResource -> BrowserModule 109037 -> -2147474606 -> 109020 ->
 * -2147474629 -> EntryManager.showPrimary -> EntryFlow 211001) shows the connecting screen -2147472642 (the start-up's
 * "Connecting" with its progress slider), re-syncs (step 1 FetchAllStops + SyncPreference, step 2 Startup +
 * SyncResource), and onDataLoaded's FlagUpdateTask posts 111004: EntryFlow -2147472643 clears the browser's
 * pending pages and tells it 201103, which brings the main menu back. The user logs in first on the stand-in's
 * login page, which stores the PTN and PIN (BrowserScriptApi USER_INFO_STORE) that the sync's step 1 needs. After
 * Home and back (AndroidAppController.onShutdown on the return) the shared scheduler still runs the sync's
 * FlagUpdateTask: Resync again brings the menu back. The same after the app's own pause (the browser's exit to
 * home) and the return, which restarts the entry flow.
 */
@RunWith(RobolectricTestRunner.class)
public class ResyncFromMenuTest
{
    @Test
    public void resyncShowsConnectingThenTheMenuAgain() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	ActivityController<FenvoVel> shown = Robolectric.buildActivity(FenvoVel.class, launch).setup();
	Activity activity = shown.get();
	tap(await(activity, "Accept"));
	MenuDriver.logIn(activity);
	View resync = await(activity, "Resync", 60000);
	assertNotNull("main menu not shown: " + texts(activity), resync);
	tap(resync);
	assertNotNull("connecting screen not shown: " + texts(activity), await(activity, "Connecting"));
	assertNotNull("main menu not back after the re-sync: " + texts(activity), await(activity, "Drive To", 60000));

	// Home and back (FenvoVel.onStop, onRestart: AppController.activate, shutdown), then Resync again
	shown.pause().stop();
	idle(500);
	shown.restart().resume();
	assertNotNull("connecting screen not shown after the return: " + texts(activity), tapUntil(activity, "Resync", "Connecting"));
	assertNotNull("main menu not back after Home, return and re-sync: " + texts(activity), await(activity, "Drive To", 60000));

	// the app's own pause: the browser's exit to home (System.exit's SuspendTask) once setting 1033 is 1 sends the
	// app to the background (AndroidAppController.onPauseState); back in it, the entry flow restarts
	// (ActionTask 5, KEY_REINITIALIZE) and the menu is back
	ServerProxyRegistry.getInstance().getMap().setSetting(1033, 1);
	BrowserCore.getInstance().exitToHome();
	idle(3000);
	shown.pause().stop();
	idle(500);
	shown.restart().resume();
	// the restarted entry flow's first seconds (its splash while it starts), as the user waits them
	for (int i = 0; i < 12; i++)
	{
	    idle(250);
	}
	assertNotNull("main menu not back after the app's own pause: " + texts(activity), await(activity, "Drive To", 60000));
	assertNotNull("connecting screen not shown after the app's own pause: " + texts(activity), tapUntil(activity, "Resync", "Connecting"));
	assertNotNull("main menu not back after the app's own pause and re-sync: " + texts(activity), await(activity, "Drive To", 60000));
    }
}

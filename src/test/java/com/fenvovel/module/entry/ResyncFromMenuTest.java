package com.fenvovel.module.entry;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * J06 from the main menu: "Resync" (redirect SyncResource -> BrowserModule 109037 -> -2147474606 -> 109020 ->
 * -2147474629 -> EntryManager.showPrimary -> EntryFlow 211001) shows the connecting screen -2147472642 (J05's
 * "Connecting" with its progress slider), re-syncs (step 1 FetchAllStops + SyncPreference, step 2 Startup +
 * SyncResource), and onDataLoaded's FlagUpdateTask posts 111004: EntryFlow -2147472643 clears the browser's
 * pending pages and tells it 201103, which brings the main menu back. The user logs in first on the stand-in's
 * login page, which stores the PTN and PIN (BrowserScriptApi USER_INFO_STORE) that the sync's step 1 needs.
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
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	tap(await(activity, "Accept"));
	MenuDriver.logIn(activity);
	View resync = await(activity, "Resync", 60000);
	assertNotNull("main menu not shown: " + texts(activity), resync);
	tap(resync);
	assertNotNull("connecting screen not shown: " + texts(activity), await(activity, "Connecting"));
	assertNotNull("main menu not back after the re-sync: " + texts(activity), await(activity, "Drive To", 60000));
    }
}

package com.fenvovel.module.entry.android;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu, "Resync" shows the connecting screen, whose status panel (AndroidEntryView) shows the banner
 * text StartupFlow's action 3 puts for it (string 2223 in this build's region).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectingBannerTest
{
    @Test
    public void connectingScreenShowsTheStartupBanner() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	assertNotNull("no connecting screen: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Resync", "Connecting"));
	assertNotNull("no banner: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Please wait.", 20000));
    }
}

package com.fenvovel.module.entry.bell;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bell from the start: a Bell build with no subscriber id finds no profile on its carrier lookup, and
 * BellScreen's retry menu (-2147472626) offers Retry and Exit.
 */
@RunWith(RobolectricTestRunner.class)
public class BellStartTest
{
    @Test
    public void noProfileShowsTheRetryMenu() throws Exception
    {
	System.clearProperty("com.fenvovel.app.android.bell.subid");
	Activity activity = MenuDriver.startCarrier("BellMob");
	assertNotNull("no retry: " + texts(activity), await(activity, "Retry"));
	assertNotNull("no exit: " + texts(activity), await(activity, "Exit"));
    }
}

package com.fenvovel.comm;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start-up warms the data link up (NetworkWarmer, ConnectivityProbe); with the servers
 * setting the probe goes to the servers on this machine (the stand-in), not to the address the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkWarmerTest
{
    @Test
    public void theStartsProbeGoesToTheServersOnThisMachine() throws Exception
    {
	StringBuffer seen = SettingsUi.captureOutput();
	MenuDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	assertNotNull("no probe reached the stand-in", SettingsUi.awaitLine(seen, "[stand-in] probe: OPTIONS /", 30000));
    }
}

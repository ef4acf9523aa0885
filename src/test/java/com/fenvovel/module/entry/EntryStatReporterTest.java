package com.fenvovel.module.entry;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.AppController;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J52 from the start: where the start-up sets up the stats (StartupFlow2), EntryStatReporter runs: it sets the
 * stat ids and queues the start's stats (and starts the upload worker); the account sync that the exit runs
 * (AndroidAppController.cleanUp: the start's StartupSyncTask) sends them to the servers (MISReporting).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryStatReporterTest
{
    @Test
    public void theStartsStatsReachTheServers() throws Exception
    {
	StringBuffer seen = SettingsUi.captureOutput();
	MenuDriver.toMainMenu();
	assertTrue("no stat ids set", StatHolder.instance.hasStat(740));
	// the stats that the servers' list (SyncResource's MISReporting_ setting) names, the route's (731) among them
	assertTrue("the servers' stat list not applied", StatHolder.instance.hasStat(731));
	for (long end = System.currentTimeMillis() + 10000; StatHolder.instance.getSize() == 0 && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	}
	assertTrue("no stat queued", StatHolder.instance.getSize() > 0);
	// as the exit does
	AppController.getInstance().handler.interrupt();
	assertNotNull("no MISReporting reached the stand-in", SettingsUi.awaitLine(seen, "[stand-in] MISReporting:", 20000));
    }
}

package com.fenvovel.module.entry;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.browsercore.framework.PageCache;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;
import com.fenvovel.serverproxy.wrapper.LocalizedStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Usage statistics from the start: where the start-up sets up the stats (StartupFlow2), EntryStatReporter runs: it sets the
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
	// the stats recorded at entry (721, 741) follow the list from the next start, whose EntryStatReporter reads it where
	// the sync stored it (ServerProxyRegistry.getRoute: LocalizedStrings restores the settings from store 21)
	String product = BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6);
	assertNotNull("the servers' stat list not kept for the next start",
		PageCache.parseIntList(new LocalizedStrings(DataStoreRegistry.getStore(21)).lookup("MISReporting_" + product)));
	for (long end = System.currentTimeMillis() + 10000; StatHolder.instance.getSize() == 0 && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	}
	assertTrue("no stat queued", StatHolder.instance.getSize() > 0);
	// as the exit does: its report carries 722, which the exit fills and inserts before the report is built
	AppController.getInstance().handler.interrupt();
	String report = SettingsUi.awaitLine(seen, "[stand-in] MISReporting:", 20000);
	assertNotNull("no MISReporting reached the stand-in", report);
	assertTrue(report, report.contains(" 722"));
    }
}

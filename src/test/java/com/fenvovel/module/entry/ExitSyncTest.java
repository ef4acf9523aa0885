package com.fenvovel.module.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.impl.AppOnStandIn;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.stat.StatFactory;
import com.fenvovel.stat.StatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account sync at exit (StartupSyncTask.interrupt as AndroidAppController.cleanUp calls it): Get_Account_Status,
 * CellTower, SyncNewStops, SyncPreference and MISReporting in one batch, and the answers kept on the device; the
 * exit's stop of navigation (ShutdownTask) right after it leaves the sync's requests queued.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitSyncTest
{
    @Test
    public void exitSyncStoresTheAccountStatusAndTheStopsVersion() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	// The login page's script (BrowserScriptApi USER_INFO_STORE "PTN", "PIN") keeps the user's credentials; they are
	// put back afterwards for the other tests in this JVM.
	String ptn = app.getServerProxy().getValue((byte) 0, (byte) 0), pin = app.getServerProxy().getValue((byte) 0, (byte) 1);
	app.getServerProxy().putValue((byte) 0, (byte) 0, "4165550199");
	app.getServerProxy().putValue((byte) 0, (byte) 1, "2468");
	try
	{
	    exitSync(app);
	}
	finally
	{
	    app.getServerProxy().putValue((byte) 0, (byte) 0, ptn);
	    app.getServerProxy().putValue((byte) 0, (byte) 1, pin);
	}
    }

    private static void exitSync(BaseApplication app) throws InterruptedException
    {
	long version = ServerProxyRegistry.getInstance().getStopsWrapper().fetchTimestamp(true);

	// StartupFlow.initDiagnostics makes the task (after StartupFlow2 set up the stats); the exit interrupts it and
	// BackgroundTask waits for isInterrupted.
	StartupSyncTask task = new StartupSyncTask(app, null);
	if (StatHolder.instance == null)
	{
	    StatManager.initialize(StatFactory.getInstance(), DataStoreRegistry.getStore(33), app.getDataFactory(), "4165550199", task);
	    StatHolder.instance = StatManager.getInstance();
	}
	task.interrupt();
	// the exit's ShutdownTask.execute then stops navigation, while the sync's requests are still queued
	app.getRouteController();
	app.shutdownNav();
	long end = System.currentTimeMillis() + 20000;
	while (!task.isInterrupted() && System.currentTimeMillis() < end)
	{
	    Thread.sleep(50);
	}
	assertTrue(task.isInterrupted());
	// Get_Account_Status: the number the account has, no licence (PreferenceProxy).
	assertEquals("4165550199", ServerProxyRegistry.getInstance().getAddress().getName());
	assertEquals(0, ServerProxyRegistry.getInstance().getAddress().getPriority());
	// SyncNewStops: the server's new version of the saved places (StartupFlow.onServerResponse).
	assertTrue(ServerProxyRegistry.getInstance().getStopsWrapper().fetchTimestamp(true) > version);
    }
}

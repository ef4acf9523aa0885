package com.fenvovel.serverproxy.impl;

import static org.junit.Assert.assertEquals;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.browsercore.framework.PageCache;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.stat.StatFactory;
import com.fenvovel.stat.StatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The usage statistics uploaded (MISReporting) and, once the server has them, dropped on the device. */
@RunWith(RobolectricTestRunner.class)
public class MisReportingTest
{
    @Test
    public void statsSentAtCloseAreClearedWhenTheServerTakesThem() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	StartupBatchTest.Answers answers = new StartupBatchTest.Answers();
	// The stats as StartupFlow2 sets them up, and the start's device stat as EntryStatReporter queues it.
	StatManager.initialize(StatFactory.getInstance(), DataStoreRegistry.getStore(33), app.getDataFactory(), "Fido", answers);
	if (StatHolder.instance == null)
	{
	    StatHolder.instance = StatManager.getInstance();
	}
	StatContainer stats = StatHolder.instance;
	StatManager.upload();
	stats.removeStat(app.createDeviceStat(stats, app.getServerProxy(), "Fido"));
	long end = System.currentTimeMillis() + 10000;
	while (stats.getSize() == 0 && System.currentTimeMillis() < end)
	{
	    Thread.sleep(20);
	}
	assertEquals(1, stats.getSize());

	// StartupFlow.reportMis(null, "-1") when the app closes.
	ProfileStore proxy = app.getModule().createLoginRequest(BaseApplication.getServiceLocator().createHostByAction("MISReporting"),
		app.getCommManager(), app.getDataFactory(), answers);
	proxy.reportMIS(PageCache.encodeStats(stats.getStats(), app.getDataFactory()), "-1");
	answers.await(1);
	assertEquals(0, stats.getSize());
    }
}

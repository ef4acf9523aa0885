package com.fenvovel.module.entry.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.module.entry.EntryKeys;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bell: the start's carrier lookup (BellModule row {1, 111015, -2147472627, 19}: BellActionHandler's
 * action 19) sends getCarrier to {dim.http}, the variable the SyncServiceLocator answer defines, with the
 * subscriber id as header x-up-subno; the profile name answered becomes the profile's user name. With no
 * subscriber the answer names no profile and the handler marks it for BellScreen's retry menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BellCarrierTest
{
    private static final String SUBID = "com.fenvovel.app.android.bell.subid";

    /** The stand-in, and its locator answer taken as StartupFlow.startSyncService takes it. */
    private static BellActionHandler start() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	app.getModule().createFeedbackRequest(BaseApplication.getServiceLocator().createHostByAction("SyncServiceLocator"),
		app.getCommManager(), app.getDataFactory(), null).send();
	long end = System.currentTimeMillis() + 20000;
	while (BaseApplication.getServiceLocator().createHostByAction("getCarrier") == null && System.currentTimeMillis() < end)
	{
	    Thread.sleep(50);
	}
	assertNotNull("{dim.http} not defined by the locator answer", BaseApplication.getServiceLocator().createHostByAction("getCarrier"));
	return new BellActionHandler(app, ThreadRegistry.getThread(8));
    }

    @Test
    public void carrierLookupGivesTheSubscribersProfileName() throws Exception
    {
	String subscriber = "55550000000000x00000000000000000000000000-023X_wap.carrier.example";
	BellActionHandler bell = start();
	String before = BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 0);
	System.setProperty(SUBID, subscriber);
	try
	{
	    bell.handleAction(19);
	    long end = System.currentTimeMillis() + 20000;
	    while (!subscriber.equals(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 0))
		    && System.currentTimeMillis() < end)
	    {
		Thread.sleep(50);
	    }
	    assertEquals(subscriber, BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 0));
	    assertFalse(bell.isSet(EntryKeys.noProfileKey));
	}
	finally
	{
	    System.clearProperty(SUBID);
	    BaseApplication.getInstance().getServerProxy().putValue((byte) 1, (byte) 0, before);
	}
    }

    @Test
    public void noSubscriberMarksNoProfileForTheRetryMenu() throws Exception
    {
	BellActionHandler bell = start();
	// as the secret screen's row 0: no subscriber id kept (the subscriber service's host is not there)
	System.clearProperty(SUBID);
	ServerProxyRegistry.getInstance().getMap().remove(101042);
	bell.handleAction(19);
	long end = System.currentTimeMillis() + 20000;
	while (!bell.isSet(EntryKeys.noProfileKey) && System.currentTimeMillis() < end)
	{
	    Thread.sleep(50);
	}
	assertTrue(bell.isSet(EntryKeys.noProfileKey));
	System.clearProperty(SUBID);
    }
}

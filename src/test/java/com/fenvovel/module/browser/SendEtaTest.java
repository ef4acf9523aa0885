package com.fenvovel.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J18 from the pages' side (the stand-in's menu has no Send ETA entry, and nothing in the app asks the
 * browser for 200105 yet): a page's Drive To (doAction 9001) to a stop, then the browser module's send-ETA
 * event (200105 -> BrowserFlow.onCode 13) answers the page with "SendETA", the user's name and the
 * destination stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SendEtaTest
{
    private volatile DataBuffer reply;

    @Test
    public void pageGetsSendEtaWithTheDestination() throws Exception
    {
	MenuDriver.toMainMenu();
	BrowserSession page = new BrowserSession(BaseApplication.getInstance().getDataFactory())
	{
	    @Override
	    public void onInput(int priority, DataBuffer data)
	    {
		reply = data;
	    }
	};
	TxNode stop = new TxNode();
	for (long v : new long[] {28, 3787000, -12227000, 0, 0, 1, 0, 0})
	{
	    stop.writeLong(v);
	}
	for (String s : new String[] {"Ferry Building", "1 Ferry Building", "San Francisco", "", "", "CA", "94111"})
	{
	    stop.writeString(s);
	}
	TxNode destination = new TxNode();
	destination.writeLong(1);
	destination.append2(stop);
	TxNode params = new TxNode();
	params.append2(destination);
	BrowserFlow.getInstance().handleAction(page, 9001, params, new TxNode(), "");
	MenuDriver.idle(500);

	reply = null;
	BrowserModule.getInstance().pushRequest(200105, null);
	long end = System.currentTimeMillis() + 20000;
	while (reply == null && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	assertNotNull("no reply to the page", reply);
	assertEquals("SendETA", reply.readString(0));
	assertEquals("Unknown User", reply.slice(0).readString(0));
	assertEquals("Ferry Building", reply.slice(1).readString(0));
    }
}

package com.fenvovel.module.browser.android;

import static org.junit.Assert.assertEquals;

import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the pages: the script call Uitility.clearLocalRelatedData empties the page and text caches. */
@RunWith(RobolectricTestRunner.class)
public class ClearLocalDataTest
{
    @Test
    public void pageCallClearsTheLocalPageAndTextStores() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	ByteMap pages = DataStoreRegistry.getStore(3);
	ByteMap texts = DataStoreRegistry.getStore(34);
	pages.put(new Integer(7), new byte[] { 1, 2 });
	texts.put(new Integer(7), new byte[] { 3 });

	// The script functions AndroidBrowserController hands to the browser core.
	new ScriptBridge().call("Uitility.clearLocalRelatedData", new Vector(), null);

	long end = System.currentTimeMillis() + 10000;
	while ((pages.size() > 0 || texts.size() > 0) && System.currentTimeMillis() < end)
	{
	    Thread.sleep(20);
	}
	assertEquals(0, pages.size());
	assertEquals(0, texts.size());
    }
}

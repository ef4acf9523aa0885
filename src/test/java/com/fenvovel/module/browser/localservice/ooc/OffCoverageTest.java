package com.fenvovel.module.browser.localservice.ooc;

import static org.junit.Assert.assertEquals;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.json.me.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the page's doAction (redirect DriveToOffCoverageCheck; the stand-in's menu has no such entry):
 * with the radio on, no GPS fix and no stored trip stops, the page gets the error JSON "NoRoutes" at once
 * and no out-of-coverage flow starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OffCoverageTest
{
    @Test
    public void withoutStoredTripsThePageGetsNoRoutes() throws Exception
    {
	MenuDriver.toMainMenu();
	BrowserSession page = new BrowserSession(BaseApplication.getInstance().getDataFactory())
	{
	};
	TxNode params = new TxNode();
	TxNode ask = new TxNode();
	ask.writeString("{\"IgnoreRadioOff\":false}");
	params.appendChild(ask);
	TxNode results = new TxNode();
	int code = BrowserFlow.getInstance().handleAction(page, 10010, params, results, "DriveToOffCoverageCheck");

	assertEquals(0, code);
	JSONObject json = new JSONObject(results.readString(0));
	assertEquals("Error", json.getString("CallbackID"));
	assertEquals("NoRoutes", json.getString("Error"));
    }
}

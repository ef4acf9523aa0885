package com.fenvovel.module.poi.businesshour;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J43 from the main menu's browser: a page's doAction(10010, [hours], "BusinessHour") opens the business-hours
 * editor (BusinessHourFlow 33000) with the page's rows; Save sends the rows back to the page (BrowserFlow.onCode(16)).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessHourTest
{
    /** The page's session: keeps the answer the browser flow gives it. */
    private static final class Page extends BrowserSession
    {
	volatile Integer answer;
	volatile DataBuffer data;

	Page()
	{
	    super(null);
	}

	@Override
	public void onInput(int priority, DataBuffer data)
	{
	    this.data = data;
	    answer = priority;
	}
    }

    @Test
    public void hoursShownFromThePageGoBackToItOnSave() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	TxNode row = new TxNode();
	row.writeString("Sat");
	row.writeString("9:00 am");
	row.writeString("1:00 pm");
	TxNode hours = new TxNode();
	hours.append2(row);
	TxNode params = new TxNode();
	params.append2(hours);
	Page page = new Page();
	assertEquals(3, BrowserFlow.getInstance().handleAction(page, 10010, params, new TxNode(), "BusinessHour"));
	assertNotNull("the page's hours not shown: " + texts(activity), await(activity, "9:00 am", 10000));
	tap(activity, "Save");
	long end = System.currentTimeMillis() + 10000;
	while (page.answer == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertEquals(Integer.valueOf(0), page.answer);
	DataBuffer first = page.data.slice(0);
	assertEquals("Sat", first.readString(0));
	assertEquals("9:00 am", first.readString(1));
	assertEquals("1:00 pm", first.readString(2));
    }
}

package com.fenvovel.module.poi.businesshour;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.textOf;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu: "Business Hours" (a page's doAction(10010, [hours], "BusinessHour")) opens the
 * business-hours editor (BusinessHourFlow 33000) with the page's rows; the add row adds a row, a tapped time opens
 * the list of times and the one picked replaces it; Save sends the rows back to the page (BrowserFlow.onCode(16);
 * the stand-in shows what the page got); Back answers the page with the rows that it handed in.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessHourTest
{
    @Test
    public void hoursAddedAndChangedGoBackToThePageOnSave() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	tap(activity, "Business Hours");
	assertNotNull("the page's hours not shown: " + texts(activity), await(activity, "10:00 am", 10000));
	// Back (the pop to state 5) leaves the editor for the page, which gets its own rows back
	MenuDriver.press(activity, KeyEvent.KEYCODE_BACK);
	assertNotNull("Back left no answer: " + texts(activity), await(activity, "result: Mon-Fri, 9:00 am, 5:00 pm, Sat, 10:00 am, 2:00 pm"));
	tap(activity, "Business Hours");
	assertNotNull("the editor not shown again: " + texts(activity), await(activity, "10:00 am", 10000));

	tap(activity, "Add hours");
	assertNotNull("no row added: " + texts(activity), await(activity, "Closed", 10000));

	tap(activity, "10:00 am");
	MenuDriver.tap(activity, "11:30 am");
	// Closed picked in the first row's end list closes the list, and the row's start and end both read Closed
	tap(activity, "5:00 pm");
	tap(activity, "Closed");
	idle(1500);
	assertFalse("a list opened again: " + texts(activity), shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
	tap(activity, "Save");
	View result = await(activity, "result: ", 30000);
	assertNotNull("the page got no answer: " + texts(activity), result);
	assertEquals("result: Mon-Fri, Closed, Closed, Sat, 11:30 am, 2:00 pm, Mon-Fri, Closed, 5:00 pm", textOf(result).toString());
    }
}

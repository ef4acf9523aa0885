package com.fenvovel.module.entry.plugin.android;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.module.nav.MenuDriver;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Another app launches the app to drive to an address (plugin intent with extra com.fenvovel.plugin.data:
 * one_box_address, selected_menu_item); after the terms the app opens the plugin page (BrowserPluginEntry,
 * jsp=ThirdPartAction) instead of the main menu, asking it with the address, the action and the way back (the
 * stand-in's plug-in page shows what it got).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLaunchTest
{
    @Test
    public void driveToOpensThePluginPage() throws Exception
    {
	HashMap<String, Object> data = new HashMap<String, Object>();
	Vector<String> addresses = new Vector<String>();
	addresses.addElement("1 Main St, Springfield");
	data.put("one_box_address", addresses);
	data.put("selected_menu_item", "DriveTo");
	Activity activity = MenuDriver.start(new Intent("com.fenvovel.intent.action.DRIVE_TO")
		.addCategory("com.fenvovel.intent.category.PLUGIN_LAUNCH").putExtra("com.fenvovel.plugin.data", data));
	tap(activity, "Accept");

	String page = null;
	long end = System.currentTimeMillis() + 30000;
	while ((page == null || await(activity, "Drive To", 0) == null) && System.currentTimeMillis() < end)
	{
	    idle(50);
	    Stack history = BrowserCore.getInstance().getWindow() == null ? null : BrowserCore.getInstance().getWindow().getHistoryStack();
	    page = history == null || history.isEmpty() ? null : ((Page) history.peek()).getPageName();
	}
	assertTrue("page opened: " + page, page != null && page.contains("jsp=ThirdPartAction"));
	// what the page got, as the stand-in's plug-in page shows it
	List<String> shown = texts(activity);
	assertTrue(shown.toString(), shown.contains("currentAction: DriveTo") && shown.contains("backAction: main_screen"));
	boolean address = false;
	for (String line : shown)
	{
	    address |= line.startsWith("thirdPart: ") && line.contains("1 MAIN ST, SPRINGFIELD");
	}
	assertTrue(shown.toString(), address);
    }
}

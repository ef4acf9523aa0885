package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.textOf;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvovel.app.android.AppBase;
import com.fenvovel.app.android.fido.ExitTriggerTest.NoExit;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.entry.plugin.android.PluginData;
import com.fenvovel.module.entry.plugin.android.PluginDataManager;
import com.fenvovel.sdk.maitai.InvocationManager;

import java.util.HashMap;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaiTaiListenerActivityTest
{
    private SecurityManager before;

    @Before
    public void newProcess()
    {
	before = System.getSecurityManager();
	System.setSecurityManager(new NoExit());
	AppBase.debugMode = false; // no app instance started yet in this process
    }

    @After
    public void restore()
    {
	System.setSecurityManager(before);
    }

    private static Intent invocation()
    {
	return new Intent(RuntimeEnvironment.getApplication(), MaiTaiListenerActivity.class);
    }

    /**
     * Another app invokes a URI; after the terms the app opens the plugin page for its action and address (the
     * stand-in's plug-in page shows what it got), and when the user leaves it the caller gets the result.
     */
    @Test
    public void invokedUriOpensItsPageAndAnswersTheCaller() throws Exception
    {
	Activity app = MenuDriver.start(invocation().setData(Uri.parse("fenvovel://navTo?addr=1 Market St, San Francisco")));

	assertFalse(app.isFinishing());
	assertEquals("1 Market St, San Francisco", InvocationManager.getInstance().getParam("addr"));
	HashMap entry = ((PluginData) StopPlugin.getInstance()).data;
	assertEquals("true", entry.get("maitai"));
	assertEquals("true", entry.get("maitai_need_login"));
	tap(app, "Accept");
	assertNotNull("no plug-in page: " + texts(app), await(app, "currentAction: DriveTo"));
	View stops = await(app, "thirdPart: ");
	assertTrue(textOf(stops).toString(), textOf(stops).toString().contains("1 MARKET ST, SAN FRANCISCO"));

	// the user leaves: the browser's exit to home, where Back from its first page leads (BrowserCore.navigateBack)
	BrowserCore.getInstance().exitToHome();
	long end = System.currentTimeMillis() + 30000;
	while (!app.isFinishing() && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertTrue("the caller got no result: " + texts(app), app.isFinishing());
	Hashtable reply = (Hashtable) shadowOf(app).getResultIntent().getSerializableExtra("com.fenvovel.maitai.response");
	assertEquals("2000", reply.get("status"));
    }

    @Test
    public void requestUriForDirectionsHandsOnOriginThenDestination()
    {
	Robolectric.buildActivity(MaiTaiListenerActivity.class,
		invocation().putExtra("REQUEST_URI", "fenvovel://directions?addr1=Home&addr2=Work")).setup();

	HashMap entry = PluginDataManager.getInstance().data;
	assertEquals("getDirections", entry.get("selected_menu_item"));
	assertEquals(new java.util.Vector(java.util.Arrays.asList("Home", "Work")), entry.get("one_box_address"));
    }

    @Test
    public void requestUriWithSingleColonKeepsItsAction()
    {
	Robolectric.buildActivity(MaiTaiListenerActivity.class,
		invocation().putExtra("REQUEST_URI", "fenvovel:navTo?addr=Work")).setup();

	HashMap entry = PluginDataManager.getInstance().data;
	assertEquals("navTo", InvocationManager.getInstance().getAction());
	assertEquals("DriveTo", entry.get("selected_menu_item"));
    }

    @Test
    public void invocationWithoutUriIsAnsweredWithTheDefaultStatus()
    {
	ActivityController<MaiTaiListenerActivity> started = Robolectric.buildActivity(MaiTaiListenerActivity.class,
		invocation().putExtra("caller", "test"));
	try
	{
	    started.setup();
	    throw new AssertionError("the reply goes on past its exit");
	}
	catch (SecurityException exit)
	{
	    assertEquals("exit 0", exit.getMessage());
	}
	MaiTaiListenerActivity app = started.get();
	assertTrue(app.isFinishing());
	assertEquals(0, shadowOf(app).getResultCode());
	Hashtable reply = (Hashtable) shadowOf(app).getResultIntent().getSerializableExtra("com.fenvovel.maitai.response");
	assertEquals("2000", reply.get("status"));
	assertEquals(1, reply.size());
    }
}

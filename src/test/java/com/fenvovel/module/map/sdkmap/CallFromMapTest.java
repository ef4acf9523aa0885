package com.fenvovel.module.map.sdkmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.module.map.ShowMapFromMenuTest;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.android.inner.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * J22: the synced route property CALL_PHONE_NUMBER_FREEMAP is dialled from the map's new-maps
 * prompt (SdkMapFlow {16001, 116028, -2147467615}: its item 15135 runs SdkMapPresenter action 40).
 */
@RunWith(RobolectricTestRunner.class)
public class CallFromMapTest
{
    @Test
    public void promptItemDialsTheSyncedNumber() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	ShowMapFromMenuTest.click(ShowMapFromMenuTest.await(activity, "Accept"));
	MenuDriver.logIn(activity);
	MenuDriver.await(activity, "Show Map", 60000);
	// the synced settings record (locale, then "KEY=value"), loaded as SessionBackup loads the SyncResource
	// settings: nothing on the start path or "Resync" loads them here yet
	DataBuffer settings = BaseApplication.getInstance().getDataFactory().getBuffer();
	settings.writeString("en_US");
	settings.writeString("CALL_PHONE_NUMBER_FREEMAP=18005550123");
	ServerProxyRegistry.getInstance().getRoute().load(settings);
	ShowMapFromMenuTest.click(ShowMapFromMenuTest.await(activity, "Show Map"));
	MapView map = null;
	long end = System.currentTimeMillis() + 30000;
	while ((map = ShowMapFromMenuTest.mapShown(activity.getWindow().getDecorView())) == null && System.currentTimeMillis() < end)
	{
	    ShowMapFromMenuTest.idle();
	}
	assertNotNull("no map after Show Map", map);
	// the map page's flow, as the page's commands reach it
	EventFilter page = ((Component) map.getComponent()).getModel().getEventFilter();
	page.accept(new InputEvent(1, 116028, 0, null));
	ShowMapFromMenuTest.idle();
	page.accept(new InputEvent(1, 15135, 0, null));
	Intent call = null;
	end = System.currentTimeMillis() + 10000;
	while ((call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !Intent.ACTION_CALL.equals(call.getAction())
		|| call == null && System.currentTimeMillis() < end)
	{
	    ShowMapFromMenuTest.idle();
	}
	assertNotNull("no call started", call);
	assertEquals(Intent.ACTION_CALL, call.getAction());
	assertEquals("tel:18005550123", call.getDataString());
    }
}

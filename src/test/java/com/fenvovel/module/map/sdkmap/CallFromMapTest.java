package com.fenvovel.module.map.sdkmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.module.map.ShowMapFromMenuTest;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.android.inner.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J22: the route property CALL_PHONE_NUMBER_FREEMAP that the re-sync (SyncResource) brings is dialled
 * from the map's new-maps prompt (SdkMapFlow {16001, 116028, -2147467615}: its item 15135 runs
 * SdkMapPresenter action 40); the map shows the prompt for a "UN_MAPS" account: in a USCC build the
 * stand-in's page sets that product type (MandatoryNode.setProductType, which applies the product's settings
 * that SyncResource brought).
 */
@RunWith(RobolectricTestRunner.class)
public class CallFromMapTest
{
    @Test
    public void promptItemDialsTheSyncedNumber() throws Exception
    {
	// logged in on the stand-in's login page: the start-up sync's SyncResource brings the settings
	Activity activity = MenuDriver.startCarrier("USCC");
	MenuDriver.tap(activity, "Accept");
	MenuDriver.logIn(activity);
	assertNotNull("main menu not shown: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Drive To", 60000));
	for (long end = System.currentTimeMillis() + 30000; ServerProxyRegistry.getInstance().getRoute().getProperty("CALL_PHONE_NUMBER_FREEMAP") == null
		&& System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	MenuDriver.tap(activity, "Show Map");
	MapView map = null;
	long end = System.currentTimeMillis() + 30000;
	while ((map = ShowMapFromMenuTest.mapShown(activity.getWindow().getDecorView())) == null && System.currentTimeMillis() < end)
	{
	    ShowMapFromMenuTest.idle();
	}
	assertNotNull("no map after Show Map", map);
	// the prompt shows over the map; its item, as the page's commands reach the map page's flow
	end = System.currentTimeMillis() + 30000;
	while ((ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) && System.currentTimeMillis() < end)
	{
	    ShowMapFromMenuTest.idle();
	}
	assertTrue("no prompt on the map", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	EventFilter page = ((Component) map.getComponent()).getModel().getEventFilter();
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

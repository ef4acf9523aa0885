package com.fenvovel.module.map.sdkmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.map.ShowMapFromMenuTest;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The route property CALL_PHONE_NUMBER_FREEMAP that the re-sync (SyncResource) brings is dialled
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
	// the prompt shows over the map (on a loaded machine it can come before the map's screen, which
	// FlowState's SHOW then no longer shows: the flow is already in the prompt's state); the user taps its item
	MenuDriver.await(activity, "Call for directions?");
	View item = null;
	for (long end = System.currentTimeMillis() + 10000; item == null && System.currentTimeMillis() < end; )
	{
	    ShowMapFromMenuTest.idle();
	    item = ShadowDialog.getLatestDialog() == null ? null : MenuDriver.command(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 15135, true);
	}
	assertNotNull("no prompt on the map: " + MenuDriver.texts(activity), item);
	MenuDriver.tap(item);
	Intent call = null;
	long end = System.currentTimeMillis() + 10000;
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

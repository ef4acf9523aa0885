package com.fenvovel.module.map.sdkmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.module.map.addressdetail.AddressDetailPage;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.module.map.ShowMapFromMenuTest;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.inner.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * J21: from the map (main menu "Show Map"), the map's "RecordLocation" command (15104) looks the place up
 * (SdkMapPresenter action 5, stops lookup) and opens its address detail (SdkMapFlow -> AddressDetailFlow 23001)
 * with Drive To, Share and Save.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressDetailFromMapTest
{
    @Test
    public void recordLocationOpensAddressDetail() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	ShowMapFromMenuTest.click(ShowMapFromMenuTest.await(activity, "Accept"));
	MenuDriver.logIn(activity);
	MenuDriver.await(activity, "Show Map", 60000);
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
	// the map's "RecordLocation" item (TrafficMapPage 15104): stops lookup, then AddressDetailFlow 23001
	page.accept(new InputEvent(1, 15104, 0, null));
	Model detail = null;
	end = System.currentTimeMillis() + 30000;
	while (!((detail = (Model) BaseFlow.uiManager.current()) != null && detail.getListener() instanceof AddressDetailPage)
		&& System.currentTimeMillis() < end)
	{
	    ShowMapFromMenuTest.idle();
	}
	assertTrue("no address detail page", detail != null && detail.getListener() instanceof AddressDetailPage);
	List<Integer> options = new ArrayList<Integer>();
	for (UiComponent item : detail.getBody().getItems(0))
	{
	    options.add(item.getCommandId());
	}
	// Drive To, Share (SHARE_ADDRESS not "0" and the stop has a city) and Save
	assertEquals(Arrays.asList(22101, 22102, 22103), options);
    }
}

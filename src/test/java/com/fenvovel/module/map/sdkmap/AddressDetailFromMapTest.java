package com.fenvovel.module.map.sdkmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.flow.BaseFlow;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.module.map.addressdetail.AddressDetailPage;
import com.fenvovel.module.map.ShowMapFromMenuTest;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.inner.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J21: from the map (main menu "Show Map"), the map's menu offers the page's entries ("ActionsForAddress");
 * its "Record Location" (TrafficMapPage 15104) looks the place up (SdkMapPresenter action 5, stops lookup) and
 * opens its address detail (SdkMapFlow -> AddressDetailFlow 23001), whose menu offers Drive To, Search Nearby
 * and Save to Favorites.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressDetailFromMapTest
{
    @Test
    public void recordLocationFromTheMapsMenuOpensAddressDetail() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	MenuDriver.tap(activity, "Show Map");
	MapView map = null;
	long end = System.currentTimeMillis() + 30000;
	while ((map = ShowMapFromMenuTest.mapShown(activity.getWindow().getDecorView())) == null && System.currentTimeMillis() < end)
	{
	    ShowMapFromMenuTest.idle();
	}
	assertNotNull("no map after Show Map", map);
	// the page's actions, then the common menu's entries
	assertEquals(Arrays.asList("Record Location", "Zoom", "Add Traffic Camera", "Report Speed Trap"), MenuDriver.menuItems(activity).subList(0, 4));
	MenuDriver.selectMenuItem(activity, "Record Location");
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
	// Drive To, Search Nearby (SHARE_ADDRESS not "0" and the stop has a city) and Save
	assertEquals(Arrays.asList(22101, 22102, 22103), options);
	assertEquals(Arrays.asList("Drive To", "Search Nearby", "Save to Favorites"), MenuDriver.menuItems(activity).subList(0, 3));
    }
}

package com.fenvovel.module.map.sdkmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.module.addressbook.PlacesUi;
import com.fenvovel.module.map.addressdetail.AddressDetailPage;
import com.fenvovel.module.map.ShowMapFromMenuTest;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.inner.MapView;
import com.fenvovel.ui.uilite.inner.ImageElementView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the map (main menu "Show Map"), the map's menu offers the page's entries ("ActionsForAddress");
 * its "Record Location" (TrafficMapPage 15104) looks the place up (SdkMapPresenter action 5, stops lookup) and
 * opens its address detail (SdkMapFlow -> AddressDetailFlow 23001), whose menu offers Drive To, Share Address
 * and Save to Favorites, and whose map of the place (MapTrackingScreen) is drawn centred on it; Save to Favorites
 * opens the favourite editor with the place, saves it and returns to the card.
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
	// Drive To, Share Address (SHARE_ADDRESS not "0" and the stop has a city) and Save
	assertEquals(Arrays.asList(22101, 22102, 22103), options);
	assertEquals(Arrays.asList("Drive To", "Share Address", "Save to Favorites"), MenuDriver.menuItems(activity).subList(0, 3));

	// the card's map of the place under its address (MapTrackingScreen's viewport) is drawn, centred on the place
	Viewport card = null;
	end = System.currentTimeMillis() + 30000;
	while ((card = cardMap(activity.getWindow().getDecorView())) == null && System.currentTimeMillis() < end)
	{
	    ShowMapFromMenuTest.idle();
	}
	assertNotNull("the card's map is not drawn", card);

	// Save to Favorites opens the favourite editor with the place (AddressBookFlow 202010 -> 102007), and saves it
	String street = MenuDriver.texts(activity).get(1);
	MenuDriver.selectMenuItem(activity, "Save to Favorites");
	assertNotNull("no editor: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Save"));
	assertTrue("the editor shows " + MenuDriver.texts(activity), MenuDriver.texts(activity).stream().anyMatch(t -> t.startsWith("<bold>Address</bold>") && t.endsWith(street)));
	PlacesUi.tapComponent(activity, 5101);
	assertNotNull("not saved: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Favorite saved."));
	Address saved = (Address) BaseApplication.getInstance().getAddressStore().getEntries().elementAt(0);
	assertEquals(street, saved.getName());
	assertEquals(street, saved.getStop().getLabel());
	assertEquals(saved.getStop().getLatitude(), card.getMap().getDetail());
	assertEquals(saved.getStop().getLongitude(), card.getMap().getLodLevel());
	// and the editor leaves, back to the card (AddressBookFlow 200004 -> AddressDetailFlow)
	assertNotNull("the editor stays: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Record Location"));
    }

    /** The viewport of a shown map view that has drawn a map (a map60 map's view), else null. */
    private static Viewport cardMap(View v)
    {
	if (v instanceof ImageElementView && ((ImageElementView) v).getComponent() instanceof Viewport && v.isShown() && v.getHeight() > 0
		&& ((Viewport) ((ImageElementView) v).getComponent()).getMap() != null)
	{
	    return (Viewport) ((ImageElementView) v).getComponent();
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    Viewport found = cardMap(((ViewGroup) v).getChildAt(i));
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }
}

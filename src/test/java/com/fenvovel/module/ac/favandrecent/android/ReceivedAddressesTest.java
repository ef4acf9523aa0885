package com.fenvovel.module.ac.favandrecent.android;

import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.addressbook.PlacesUi;
import com.fenvovel.module.nav.MenuDriver;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J27 from the main menu: a favorite shared from My Favorites (its row's Share, FavAndRecentFlow -2147476634: "Share
 * Address" handed to the page) is sent to the user by the page's server (the stand-in keeps it); "Received Addresses"
 * (doAction 9011 with that name) makes the address book sync the saved places (SyncNewStops) and then shows the
 * Received Addresses page (7003) with the address that came. Texts are read from the page's components.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedAddressesTest
{
    @Test
    public void sharedAddressIsReceivedWithTheSync() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	BaseApplication app = BaseApplication.getInstance();
	Address home = app.getAddressKit().getAddress();
	Stop stop = app.getStopManager().createStop();
	stop.setName("Cabin");
	stop.setAddress("5 Queen St");
	stop.setCity("Toronto");
	home.setStop(stop);
	home.setType(1);
	home.setName("Cabin");
	home.setStatus(1);
	Vector groups = new Vector();
	groups.addElement("My Favorites");
	home.setItems(groups);
	app.getAddressStore().addAddress(home);
	app.getAddressStore().sync();

	tap(activity, "My Favorites");
	MenuDriver.await(activity, "Cabin").performLongClick();
	tap(activity, "Share");
	assertNotNull("the share did not reach the page: " + MenuDriver.texts(activity), MenuDriver.await(activity, "result: Share Address"));

	tap(activity, "Received Addresses");
	List<String> shown = PlacesUi.screenTexts();
	long end = System.currentTimeMillis() + 30000;
	while (!(shown.contains("Received Addresses") && shown.contains("Cabin")) && System.currentTimeMillis() < end)
	{
	    idle(50);
	    shown = PlacesUi.screenTexts();
	}
	assertTrue("the page shows " + shown, shown.contains("Received Addresses") && shown.contains("Cabin"));
    }
}

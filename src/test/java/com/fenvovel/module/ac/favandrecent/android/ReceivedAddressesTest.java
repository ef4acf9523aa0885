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
import com.fenvovel.ui.uilite.inner.TextFieldView;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu: a favorite shared from My Favorites (its row's Share, FavAndRecentFlow -2147476634: "Share
 * Address" handed to the page) is sent by the page's server to the number that the user gives on the refer/share
 * screen (the page's "Send To", redirect SelectContact); the user of that number gets it: "Received Addresses"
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
	// the page asks whom to send it to: the number typed on the refer/share screen goes back to it
	tap(activity, "Send To");
	tap(activity, "Enter phone numbers");
	PlacesUi.await(activity, TextFieldView.class, 30000).setText("4155550199");
	tap(activity, "Send");
	assertNotNull("the number is not listed: " + MenuDriver.texts(activity), MenuDriver.await(activity, "<bold> (415) 555-0199</bold>"));
	PlacesUi.tapComponent(activity, 1);
	assertNotNull("the page got no number: " + MenuDriver.texts(activity), MenuDriver.await(activity, "result: 4155550199"));

	// the user of that number (the profile's PTN) gets it with the sync
	app.getServerProxy().putValue((byte) 0, (byte) 0, "4155550199");
	tap(activity, "Received Addresses");
	List<String> shown = PlacesUi.screenTexts();
	long end = System.currentTimeMillis() + 30000;
	while (!(shown.contains("Received Addresses") && shown.contains("Cabin From 4155550100 ")) && System.currentTimeMillis() < end)
	{
	    idle(50);
	    shown = PlacesUi.screenTexts();
	}
	assertTrue("the page shows " + shown, shown.contains("Received Addresses") && shown.contains("Cabin From 4155550100 "));
    }
}

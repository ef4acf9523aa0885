package com.fenvovel.module.ac.favandrecent.android;

import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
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
 * J27 from the main menu: "Received Addresses" (doAction 9011 with that name) makes the address book sync the saved
 * places with the server (SyncNewStops, answered by the stand-in) and then shows the Received Addresses page
 * (7003) with the address someone sent, not the recent places it falls back to when the sync fails. Texts are
 * read from the page's components (the list's Android views don't lay out yet).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedAddressesTest
{
    @Test
    public void receivedAddressIsListedAfterTheSync() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	BaseApplication app = BaseApplication.getInstance();
	Address sent = app.getAddressKit().getAddress();
	Stop stop = app.getStopManager().createStop();
	stop.setName("From Bob");
	stop.setAddress("5 Queen St");
	stop.setCity("Toronto");
	sent.setStop(stop);
	sent.setType(1);
	sent.setName("From Bob");
	sent.setStatus(1);
	Vector groups = new Vector();
	groups.addElement("Received Addresses");
	sent.setItems(groups);
	app.getAddressStore().addAddress(sent);
	app.getAddressStore().sync();

	tap(activity, "Received Addresses");

	List<String> shown = PlacesUi.screenTexts();
	long end = System.currentTimeMillis() + 30000;
	while (!(shown.contains("Received Addresses") && shown.contains("From Bob")) && System.currentTimeMillis() < end)
	{
	    idle(50);
	    shown = PlacesUi.screenTexts();
	}
	assertTrue("the page shows " + shown, shown.contains("Received Addresses") && shown.contains("From Bob"));
    }
}

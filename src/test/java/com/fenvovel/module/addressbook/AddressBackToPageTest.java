package com.fenvovel.module.addressbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.stops.Stop;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J10's hand-back, from the main menu: "My Favorites" (the page's doAction 9011 with "") opens the address book
 * (BrowserModule -2147474640 -> AddressBookFlow 202001 -> FavAndRecentFlow 207001, page 7002 listing the favorite).
 * A tap on the row "Home" is the list's pick (the row's command 6109, "Drive To", FavAndRecentFlow -2147476636), which
 * hands the address book the chosen address (200014); it sends it back to the page (-2147481623 -> 200004 ->
 * BrowserFlow.onCode(2): the title and the stop); the stand-in's answer page shows what the page got.
 * ("Enter Address", 10005, ends on the address book's main screen, which this tree lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBackToPageTest
{
    @Test
    public void chosenAddressGoesBackToThePage() throws Exception
    {
	PlacesUi ui = PlacesUi.atMainMenu();
	BaseApplication app = BaseApplication.getInstance();
	Address home = app.getAddressKit().getAddress();
	Stop stop = app.getStopManager().createStop();
	stop.setName("Home");
	stop.setAddress("12 King St");
	stop.setCity("Toronto");
	home.setStop(stop);
	home.setType(1);
	home.setName("Home");
	home.setStatus(1);
	Vector groups = new Vector();
	groups.addElement("My Favorites");
	home.setItems(groups);
	app.getAddressStore().addAddress(home);
	app.getAddressStore().sync();

	ui.tap("My Favorites");
	assertNotNull("My Favorites shows " + ui.texts(), ui.await("Home", 30000));

	ui.tap("Home");

	String got = ui.awaitStartingWith("result: ", 30000);
	assertNotNull("the page got no answer: " + ui.texts(), got);
	assertTrue(got, got.contains("Drive To") && got.contains("12 King St") && got.contains("Toronto"));
    }
}

package com.fenvovel.module.addressbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.stops.Stop;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the main menu: "Enter Address" (10005 -> BrowserModule -2147474645 -> AddressBookFlow 200005) shows the
 * address book's main screen (AddressBookScreen, state -2147481644) over the page. A typed address searched there goes
 * back to the page as the title (200014 -> -2147481623 -> 200004 -> BrowserFlow.onCode(2)); its My Favorites (202001
 * -> FavAndRecentFlow 207001, page 7002 listing the favorite) lets the user pick the row "Home" (its command 6109,
 * "Drive To", FavAndRecentFlow -2147476636), which hands the chosen address back to the page the same way (the title
 * and the stop). The stand-in's answer page shows what the page got.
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

	ui.tap("Enter Address");
	// the main screen shows over the page (whose menu has a Search entry too)
	EditText field = null;
	for (long end = System.currentTimeMillis() + 30000; field == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    android.app.Dialog d = ShadowDialog.getLatestDialog();
	    field = d != null && d.isShowing() ? editText(d.getWindow().getDecorView()) : null;
	}
	assertNotNull("no address to type on the main screen: " + ui.texts(), field);
	field.setText("1 Main St, Springfield");
	ui.tap("Search");
	String typed = ui.awaitStartingWith("result: ", 30000);
	assertTrue("the page got " + typed, typed != null && typed.contains("1 Main St, Springfield"));

	ui.tap("Enter Address");
	ui.tap("My Favorites");
	assertNotNull("My Favorites shows " + ui.texts(), ui.await("Home", 30000));

	ui.tap("Home");

	String got = ui.awaitStartingWith("result: Drive To", 30000);
	assertNotNull("the page got no answer: " + ui.texts(), got);
	assertTrue(got, got.contains("Drive To") && got.contains("12 King St") && got.contains("Toronto"));
    }

    private static EditText editText(View v)
    {
	if (v instanceof EditText)
	{
	    return (EditText) v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    EditText found = editText(((ViewGroup) v).getChildAt(i));
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }
}

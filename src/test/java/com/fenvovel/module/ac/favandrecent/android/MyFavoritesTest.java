package com.fenvovel.module.ac.favandrecent.android;

import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.nav.MenuDriver;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J24 from the main menu: "My Favorites" (the page's doAction 9011 with "") opens the address book's My Favorites
 * (FavAndRecentFlow 207001, FavAndRecentScreen page 7002), which lists the saved favorite.
 * The texts are read from the attached Android views (the list's rows as drawn).
 */
@RunWith(RobolectricTestRunner.class)
public class MyFavoritesTest
{
    @Test
    public void savedFavoriteIsListed() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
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

	tap(activity, "My Favorites");

	List<String> shown = texts(activity);
	long end = System.currentTimeMillis() + 30000;
	while (!shown.contains("Home") && System.currentTimeMillis() < end)
	{
	    idle(50);
	    shown = texts(activity);
	}
	assertTrue("My Favorites shows " + shown, shown.contains("Home"));
    }
}

package com.fenvovel.module.ac.favandrecent.android;

import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.rule.DisplayNameFormatter;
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
 * From the main menu: "My Favorites" (the page's doAction 9011 with "") opens the address book's My Favorites
 * (FavAndRecentFlow 207001, FavAndRecentScreen page 7002), which lists the saved favorite above its Sync and New
 * Favorite buttons; a long press on the row offers its commands (the row's context menu); Edit hands the favorite
 * to the page ("Edit Favorites"), whose answer opens the editor with it (EditFavorites "edit", titled Edit Favorite, its
 * address row the place), and the name saved
 * there is listed; Delete (6105) asks first (-2147476638), then deletes it (6106, action 11); New Favorite opens
 * the editor the same way.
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

	View row = MenuDriver.await(activity, "Home");
	View sync = MenuDriver.await(activity, "Sync");
	View add = MenuDriver.await(activity, "New Favorite");
	int[] at = new int[2];
	int[] other = new int[2];
	sync.getLocationInWindow(at);
	add.getLocationInWindow(other);
	assertTrue("Sync and New Favorite overlap", at[0] + sync.getWidth() <= other[0] || other[0] + add.getWidth() <= at[0]);
	assertTrue("the rows take no room", row.getHeight() > 0);

	// a long press on the row offers its commands; Edit hands the favorite to the page, whose answer opens the
	// editor with it: saved under a new name, My Favorites lists that name
	row.performLongClick();
	for (String command : new String[] {"Drive To", "Map", "Delete", "Share", "Edit"})
	{
	    assertNotNull("the row's menu lacks " + command + ": " + texts(activity), MenuDriver.await(activity, command, 5000));
	}
	tap(activity, "Edit");
	assertNotNull("no editor: " + texts(activity), MenuDriver.await(activity, "Save"));
	TextFieldView name = PlacesUi.await(activity, TextFieldView.class, 30000);
	assertNotNull("no editor: " + texts(activity), name);
	assertEquals("editor shows " + texts(activity), "Home", name.getText().toString());
	// titled as an existing favourite, its address row the place, not the name
	assertTrue("editor shows " + texts(activity), texts(activity).contains("Edit Favorite"));
	assertTrue("editor shows " + texts(activity), texts(activity).contains("<bold>Address</bold> \n" + DisplayNameFormatter.formatLabel(home)));
	name.setText("Cottage");
	PlacesUi.tapComponent(activity, 5101);
	assertNotNull("the editor did not return to the page: " + texts(activity), MenuDriver.await(activity, "My Favorites"));
	tap(activity, "My Favorites");
	row = MenuDriver.await(activity, "Cottage");
	assertNotNull("My Favorites shows " + texts(activity), row);
	assertFalse("Home is still listed: " + texts(activity), texts(activity).contains("Home"));

	// Delete asks first, then the favorite is gone
	row.performLongClick();
	tap(activity, "Delete");
	tap(activity, "Delete");
	for (long until = System.currentTimeMillis() + 30000; texts(activity).contains("Cottage") && System.currentTimeMillis() < until; )
	{
	    idle(50);
	}
	assertFalse("Cottage is still listed: " + texts(activity), texts(activity).contains("Cottage"));

	// New Favorite hands "Create New Favorite" to the page, whose answer opens the editor with a place to add
	tap(activity, "New Favorite");
	assertNotNull("no editor after New Favorite: " + texts(activity), MenuDriver.await(activity, "Save"));
    }
}

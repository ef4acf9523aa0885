package com.fenvovel.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A favorite and a recent place kept in the stops store, read back after the store is opened again. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndRecentsTest
{
    @Test
    public void favoriteAndRecentPlaceSurviveAReloadOfTheStore() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	AddressStore store = app.getAddressStore();

	// A favorite as FavoriteEditor saves it (a stop, type 1, status 1).
	Address favorite = app.getAddressKit().getAddress();
	favorite.setStop(stop(app, "Home", "12 King St"));
	favorite.setType(1);
	favorite.setName("Home");
	favorite.setStatus(1);
	store.addAddress(favorite);
	store.sync();
	// A place picked from a search, kept as a recent one (AddressDetailFlow's Drive To).
	Address picked = app.getAddressKit().getAddress();
	picked.setStop(stop(app, "Cafe", "5 Queen St"));
	picked.setName("Cafe");
	SearchSuggestions.saveAddress(picked);

	// The stores are closed and opened again, and the address store is made anew from store 1.
	DataStoreRegistry.releaseAll();
	AppContext.getAddress().reset();
	AddressStore reloaded = AppContext.getAddress().createAddressStore(DataStoreRegistry.getStore(1), app.getDataFactory(),
		app.getPoiManager(), app.getStopManager());
	assertNotSame(store, reloaded);

	assertEquals(1, reloaded.getEntries().size());
	Address home = (Address) reloaded.getEntries().elementAt(0);
	assertEquals("Home", home.getName());
	assertEquals("12 King St", home.getStop().getAddress());
	assertEquals(1, reloaded.getItems().size());
	Address cafe = (Address) reloaded.getItems().elementAt(0);
	assertEquals("Cafe", cafe.getName());
	assertEquals(3, cafe.getType());
	assertEquals("5 Queen St", cafe.getStop().getAddress());
    }

    static Stop stop(BaseApplication app, String name, String street)
    {
	Stop stop = app.getStopManager().createStop();
	stop.setName(name);
	stop.setAddress(street);
	stop.setCity("Toronto");
	stop.setLat(4365000);
	stop.setLon(-7938000);
	return stop;
    }
}

package com.fenvovel.serverproxy.impl;

import static org.junit.Assert.assertEquals;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.TripRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved places synced with the server (FetchAllStops at start, SyncNewStops from the favorites page), and
 * fetched or synced back on a new install.
 */
@RunWith(RobolectricTestRunner.class)
public class StopsSyncTest
{
    @Test
    public void savedPlacesAreFetchedAndSentAndKeptInTheStopsStore() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	AddressStore store = app.getAddressStore();
	StartupBatchTest.Answers answers = new StartupBatchTest.Answers();

	// StartupFlow.startupStep(1): FetchAllStops.
	TripRecorder fetch = app.getModule().createAddressRequest(BaseApplication.getServiceLocator().createHostByAction("FetchAllStops"),
		app.getCommManager(), app.getDataFactory(), store, app.getAddressKit(), app.getPoiManager(), app.getStopManager(), answers);
	fetch.fetchAllStops();
	answers.await(1);

	// A favorite saved on the device (FavoriteEditor), then FavAndRecentFlow2 action 6: SyncNewStops.
	Stop stop = app.getStopManager().createStop();
	stop.setName("Office");
	stop.setAddress("1 Front St");
	stop.setCity("Toronto");
	stop.setLat(4364000);
	stop.setLon(-7938000);
	Address favorite = app.getAddressKit().getAddress();
	favorite.setStop(stop);
	favorite.setType(1);
	favorite.setName("Office");
	favorite.setStatus(1);
	store.addAddress(favorite);
	store.sync();
	TripRecorder sync = app.getModule().createAddressRequest(BaseApplication.getServiceLocator().createHostByAction("SyncNewStops"),
		app.getCommManager(), app.getDataFactory(), store, app.getAddressKit(), app.getPoiManager(), app.getStopManager(), answers);
	sync.syncNewStops(ServerProxyRegistry.getInstance().getWeather().getTime(true), store.getEntries(), store.getItems(),
		store.findEntries("Received Addresses", false));
	answers.await(2);

	assertEquals(1, store.getEntries().size());
	assertEquals("Office", ((Address) store.getEntries().elementAt(0)).getName());

	// On a new install for the same user (no saved places on the device): FetchAllStops
	// (StartupFlow.startupStep(1)) brings back the favorite synced above, with its place.
	store.getEntries().removeAllElements();
	TripRecorder again = app.getModule().createAddressRequest(BaseApplication.getServiceLocator().createHostByAction("FetchAllStops"),
		app.getCommManager(), app.getDataFactory(), store, app.getAddressKit(), app.getPoiManager(), app.getStopManager(), answers);
	again.fetchAllStops();
	answers.await(3);
	assertEquals(1, store.getEntries().size());
	Address back = (Address) store.getEntries().elementAt(0);
	assertEquals("Office", back.getName());
	assertEquals(0, back.getStatus());
	assertEquals(stop.getCity(), back.getStop().getCity());
	assertEquals(stop.getLatitude(), back.getStop().getLatitude());
	assertEquals(stop.getLongitude(), back.getStop().getLongitude());

	// On a new install whose first sync is the favorites page's (version -1, nothing saved): the
	// SyncNewStops answer brings the user's places that the device lacks.
	store.getEntries().removeAllElements();
	TripRecorder fresh = app.getModule().createAddressRequest(BaseApplication.getServiceLocator().createHostByAction("SyncNewStops"),
		app.getCommManager(), app.getDataFactory(), store, app.getAddressKit(), app.getPoiManager(), app.getStopManager(), answers);
	fresh.syncNewStops(-1, store.getEntries(), store.getItems(), store.findEntries("Received Addresses", false));
	answers.await(4);
	assertEquals(1, store.getEntries().size());
	assertEquals("Office", ((Address) store.getEntries().elementAt(0)).getName());
    }
}

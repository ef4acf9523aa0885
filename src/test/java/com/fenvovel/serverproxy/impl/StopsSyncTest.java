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

/** J28: saved places synced with the server (FetchAllStops at start, SyncNewStops from the favorites page). */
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

	// The stand-in sends back no stops: the favorite is still the one the list shows.
	assertEquals(1, store.getEntries().size());
	assertEquals("Office", ((Address) store.getEntries().elementAt(0)).getName());
    }
}

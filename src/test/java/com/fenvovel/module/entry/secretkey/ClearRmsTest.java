package com.fenvovel.module.entry.secretkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Clear RMS" (screen 37005, action 2) wipes the local stores. */
@RunWith(RobolectricTestRunner.class)
public class ClearRmsTest
{
    @Test
    public void clearRmsWipesSavedPlacesAndPreferences() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	AddressStore store = app.getAddressStore();
	Stop stop = app.getStopManager().createStop();
	stop.setName("Home");
	stop.setAddress("12 King St");
	Address favorite = app.getAddressKit().getAddress();
	favorite.setStop(stop);
	favorite.setType(1);
	favorite.setName("Home");
	favorite.setStatus(1);
	store.addAddress(favorite);
	store.sync();
	DataStoreRegistry.getStore(28).put(new Integer(25), "Ann".getBytes("UTF-8"));
	DataStoreRegistry.getStore(28).flush();
	assertTrue(DataStoreRegistry.getStore(1).size() > 0);

	// SecretKeyFlow: {37001, 37005, 37005, 2}.
	new SecretKeyState(app).handleAction(2);

	assertEquals(0, DataStoreRegistry.getStore(1).size());
	assertEquals(0, DataStoreRegistry.getStore(28).size());
    }
}

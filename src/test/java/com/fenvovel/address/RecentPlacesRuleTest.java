package com.fenvovel.address;

import static org.junit.Assert.assertEquals;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recents' rule: a place picked again replaces its earlier recent entry (AddressBook.removeDuplicates), newest first. */
@RunWith(RobolectricTestRunner.class)
public class RecentPlacesRuleTest
{
    @Test
    public void placePickedAgainIsListedOnceAmongRecentsNewestFirst() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	String[][] picks = { { "Cafe", "5 Queen St" }, { "Park", "9 Bay St" }, { "Cafe", "5 Queen St" } };
	for (int i = 0; i < picks.length; i++)
	{
	    Address picked = app.getAddressKit().getAddress();
	    picked.setStop(FavoritesAndRecentsTest.stop(app, picks[i][0], picks[i][1]));
	    picked.setName(picks[i][0]);
	    SearchSuggestions.saveAddress(picked);
	}
	AddressStore store = app.getAddressStore();
	assertEquals(2, store.getItems().size());
	assertEquals("Cafe", ((Address) store.getItems().elementAt(0)).getName());
	assertEquals("Park", ((Address) store.getItems().elementAt(1)).getName());
    }

}

package com.fenvovel.location.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.location.LocationFix;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With no GPS fix, the position is asked of the resource server (LocationSearch, with the serving cell's
 * MCC, MNC, LAC and cell id) and used; two cells give two positions.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderImplTest
{
    @Test
    public void withoutGpsTheServersNetworkFixForTheCellBecomesTheCurrentLocation() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	LocationProviderImpl provider = (LocationProviderImpl) BaseApplication.getInstance().getLocationClient();
	// What CellLocationScheduler checks before asking: no fix of the last 15 s.
	assertNull(provider.getLocationWithin(15000, 15000));
	LocationFix first = fixInCell(provider, 1001, 20001, null);
	// A network fix (type 1).
	assertEquals(1, first.getType());
	LocationFix second = fixInCell(provider, 1002, 30002, first);
	assertFalse(first.getPosition().getLatitude() + "," + first.getPosition().getLongitude() + " for both cells", samePlace(first, second));
    }

    private static boolean samePlace(LocationFix a, LocationFix b)
    {
	return a.getPosition().getLatitude() == b.getPosition().getLatitude() && a.getPosition().getLongitude() == b.getPosition().getLongitude();
    }

    /** The network fix asked in the GSM cell (MCC 302, MNC 720), awaited until it is elsewhere than before (if given). */
    private static LocationFix fixInCell(LocationProviderImpl provider, int lac, int cid, LocationFix before) throws Exception
    {
	TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	shadowOf(phone).setNetworkOperator("302720");
	GsmCellLocation cell = new GsmCellLocation();
	cell.setLacAndCid(lac, cid);
	shadowOf(phone).setCellLocation(cell);
	provider.requestFromServer(0);
	LocationFix fix = null;
	long deadline = System.currentTimeMillis() + 15000;
	while (((fix = provider.getLocationWithin(15000, 15000)) == null || before != null && samePlace(fix, before))
		&& System.currentTimeMillis() < deadline)
	{
	    Thread.sleep(50);
	}
	assertNotNull(fix);
	return fix;
    }
}

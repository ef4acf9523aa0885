package com.fenvovel.location.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.location.LocationFix;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J51: with no GPS fix, the position is asked of the resource server (LocationSearch) and used. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderImplTest
{
    @Test
    public void withoutGpsTheServersNetworkFixBecomesTheCurrentLocation() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	LocationProviderImpl provider = (LocationProviderImpl) BaseApplication.getInstance().getLocationClient();
	// What CellLocationScheduler checks before asking: no fix of the last 15 s.
	assertNull(provider.getLocationWithin(15000, 15000));
	provider.requestFromServer(0);

	LocationFix fix = null;
	long deadline = System.currentTimeMillis() + 15000;
	while ((fix = provider.getLocationWithin(15000, 15000)) == null && System.currentTimeMillis() < deadline)
	{
	    Thread.sleep(50);
	}
	assertNotNull(fix);
	// A network fix (type 1), at the point that the stand-in answers for a request without GPS.
	assertEquals(1, fix.getType());
	assertEquals(3737000, fix.getPosition().getHeading());
	assertEquals(-12203000, fix.getPosition().getCourse());
    }
}

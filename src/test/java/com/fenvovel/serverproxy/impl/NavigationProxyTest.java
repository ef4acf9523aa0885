package com.fenvovel.serverproxy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.stops.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A route between two stops asked of the routing server and the route answered parsed. */
@RunWith(RobolectricTestRunner.class)
public class NavigationProxyTest
{
    @Test
    public void routeBetweenTwoStopsIsParsedIntoItsSteps() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	StartupBatchTest.Answers answers = new StartupBatchTest.Answers();
	// As RouteManager makes its proxy (route engine = the application) and asks in requestRouteBetween.
	RouteRequestProxy proxy = app.createRequest(BaseApplication.getServiceLocator().createHostByAction("Dynamic_Route"), answers);
	Stop from = stop(app, "From", 3778000, -12242000);
	Stop to = stop(app, "To", 3787000, -12227000);
	proxy.requestRouteToStop(from, to, 0, 0, null);
	answers.await(1);

	RouteResult route = proxy.getRoute();
	assertNotNull(route);
	assertEquals(1, proxy.getRoutes().length);
	// About 17 km, in steps (the turn list that the route summary shows) of a few km each; lengths are in
	// the app's unit, 1e-5 degree (LocaleFormatter shows v as v * 9119 / 8192 m).
	assertTrue(route.getSegmentCount() >= 2);
	int length = 0;
	for (int i = 0; i < route.getSegmentCount(); i++)
	{
	    length += route.getSegment(i).getTotalLength();
	}
	int metres = length * 9119 / 8192;
	assertTrue("length " + metres, metres > 15000 && metres < 19000);
    }

    private static Stop stop(BaseApplication app, String name, int lat, int lon)
    {
	Stop s = app.getStopManager().createStop();
	s.setName(name);
	s.setLat(lat);
	s.setLon(lon);
	return s;
    }
}

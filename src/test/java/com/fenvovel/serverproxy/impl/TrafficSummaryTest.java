package com.fenvovel.serverproxy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.serverproxy.TrafficRequest;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.serverproxy.TrafficProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The traffic on a route asked (Traffic_Summary) as TrafficAlertFlow asks it (state 1, the flow's TrafficProxy) and as
 * the moving map's summary asks it (TrafficRequest.request(routeId)), and the segments, incidents and delay they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficSummaryTest
{
    @Test
    public void trafficOfTheRouteAskedHasItsSegmentsIncidentsAndDelay() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	StartupBatchTest.Answers answers = new StartupBatchTest.Answers();
	// A route as RouteManager asks it; its id is what TrafficAlertFlow sends.
	RouteRequestProxy routing = app.createRequest(BaseApplication.getServiceLocator().createHostByAction("Dynamic_Route"), answers);
	routing.requestRouteToStop(stop(app, "From", 3778000, -12242000), stop(app, "To", 3787000, -12227000), 0, 0, null);
	answers.await(1);
	RouteResult route = routing.getRoute();
	assertNotNull(route);

	ConnectionInfo summary = BaseApplication.getServiceLocator().createHostByAction("Traffic_Summary");
	// TrafficAlertFlow state 1 without navigation: from the route's start.
	TrafficProxy alerts = app.createTrafficProxy(summary, answers);
	alerts.requestTraffic(route.getRouteId(), 0, 0, null);
	answers.await(2);
	TrafficSegment[] segments = alerts.getTrafficSegments();
	assertTrue(segments != null && segments.length > 0);
	assertTrue(segments[0].getId(), segments[0].getId().endsWith(segments[0].getTags()[0]));
	// each segment is a stretch of the route: its metres from the start and its length (the summary's bar)
	int metres = 0;
	for (int i = 0; i < route.getSegmentCount(); i++)
	{
	    metres += route.getSegment(i).getTotalLength();
	}
	assertTrue(segments[0].getLength() > 0 && segments[0].getStartIndex() + segments[0].getLength() <= metres);
	assertTrue(alerts.getDuration() > 0);

	// The moving map's summary of the same route: the same segments and the same time lost.
	TrafficRequest moving = app.request(summary, answers);
	moving.request(route.getRouteId());
	answers.await(3);
	assertEquals(segments.length, moving.getTrafficEvents().length);
	assertEquals(alerts.getDuration(), moving.getTimeLost());
	assertEquals(alerts.getSegmentCount(), moving.getEventCount());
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

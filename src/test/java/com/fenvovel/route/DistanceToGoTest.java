package com.fenvovel.route;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.module.ModuleNotifier;
import com.fenvovel.framework.nav.NavInfo;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteSegment;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.serverproxy.impl.AppOnStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The distance to the destination that guidance shows (the moving map's destination distance, from
 * RouteProgress.getDestinationInfo) starts at the route's length and falls as GPS fixes advance along a
 * route that the route controller got from the routing server.
 */
@RunWith(RobolectricTestRunner.class)
public class DistanceToGoTest
{
    @Test
    public void distanceToTheDestinationFallsAlongTheRoute() throws Exception
    {
	Context context = RuntimeEnvironment.getApplication();
	AppOnStandIn.setUp(context);
	BaseApplication app = BaseApplication.getInstance();
	RouteController routing = app.getRouteController();
	routing.requestRouteBetween(stop(app, 3778000, -12242000), stop(app, 3787000, -12227000), 0, 0, new ModuleNotifier()
	{
	    public void onStatusChanged(byte status, byte detail)
	    {
	    }

	    public void onBatchResult(int code, int count, Vector items)
	    {
	    }
	});
	long until = System.currentTimeMillis() + 20000;
	while ((routing.getRouteArray() == null || routing.getRouteArray().length == 0 || routing.getRouteArray()[0] == null)
		&& System.currentTimeMillis() < until)
	{
	    Thread.sleep(50);
	}
	RouteResult route = routing.getRouteArray()[0];

	ShadowLocationManager gps = Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	app.getGpsService();
	((com.fenvovel.gps.android.AndroidGpsProvider) com.fenvovel.gps.android.AndroidGpsProvider.getInstance()).attachContext(context, true);
	app.getGpsService().start();
	final List<Integer> toGo = new Vector<>();
	final List<long[]> left = new Vector<>();
	NavigationController engine = app.getNavigationController();
	engine.registerListener(new ModuleCallback()
	{
	    @Override
	    public void onBatchResult(int code, int count, Vector items)
	    {
	    }

	    @Override
	    public void onEvent(Event event)
	    {
		RouteProgress progress = event instanceof NavInfo ? ((NavInfo) event).getRouteProgress() : null;
		if (progress != null && progress.getDestinationInfo() != null)
		{
		    toGo.add(progress.getDestinationInfo().getDistance());
		    left.add(new long[] {((NavInfo) event).getRemainingDistance(), ((NavInfo) event).getRemainingTime()});
		}
	    }
	});
	engine.setMode(1);
	engine.startRoute(0, "To", routing.getRouteArray(), route.getId());

	List<int[]> points = new ArrayList<>();
	for (int s = 0; s < route.getSegmentCount(); s++)
	{
	    RouteSegment segment = route.getSegment(s);
	    for (int e = 0; e < segment.getEdgeCount(); e++)
	    {
		RouteEdge edge = segment.getEdge(e);
		for (int p = 0; p < edge.getSize(); p++)
		{
		    int[] pt = {edge.getX(p), edge.getY(p)};
		    if (points.isEmpty() || !java.util.Arrays.equals(points.get(points.size() - 1), pt))
		    {
			points.add(pt);
		    }
		}
	    }
	}
	long time = System.currentTimeMillis();
	for (int i = 0; i < points.size() - 1; i++)
	{
	    Location fix = new Location(LocationManager.GPS_PROVIDER);
	    fix.setLatitude(points.get(i)[0] / 100000.0);
	    fix.setLongitude(points.get(i)[1] / 100000.0);
	    fix.setAccuracy(5);
	    fix.setSpeed(15);
	    int[] a = points.get(i);
	    int[] b = points.get(i + 1);
	    fix.setBearing((float) ((Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(a[0] / 100000.0)), b[0] - a[0])) + 360) % 360));
	    fix.setTime(time += 1000);
	    gps.simulateLocation(fix);
	    Shadows.shadowOf(Looper.getMainLooper()).idle();
	    int seen = toGo.size();
	    long deadline = System.currentTimeMillis() + 3000;
	    while (toGo.size() == seen && System.currentTimeMillis() < deadline)
	    {
		Thread.sleep(20);
	    }
	}
	engine.start();
	assertNotNull(route);
	assertTrue("updates " + toGo, toGo.size() > 2);
	int first = toGo.get(0);
	int last = toGo.get(toGo.size() - 1);
	assertTrue("to go at the start " + first + ", route " + route.getStartIndex(), first > route.getStartIndex() / 2);
	assertTrue("to go " + toGo, last < first && last >= 0);
	// what the panel shows: the distance left to the end, and the time left at the route's pace
	long length = route.getDistance(), whole = route.countNodes(false, 10);
	for (int i = 0; i < left.size(); i++)
	{
	    long[] l = left.get(i);
	    assertTrue("remaining " + l[0] + " with " + toGo.get(i) + " to go", Math.abs(l[0] - toGo.get(i)) < length / 20);
	    assertTrue("time left " + l[1] + " for " + l[0] + " of " + length, Math.abs(l[1] - whole * l[0] / length) < whole / 20);
	}
    }

    private static Stop stop(BaseApplication app, int lat, int lon)
    {
	Stop s = app.getStopManager().createStop();
	s.setName("P");
	s.setLat(lat);
	s.setLon(lon);
	return s;
    }
}

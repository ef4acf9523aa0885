package com.fenvovel.nav;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.nav.NavInfo;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteSegment;
import com.fenvovel.framework.serverproxy.RouteRequestProxy;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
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

/** GPS fixes along a route from the routing server move the guidance on along the route. */
@RunWith(RobolectricTestRunner.class)
public class NavEngineTest
{
    @Test
    public void fixesAlongTheRouteMoveTheGuidanceAlong() throws Exception
    {
	Context context = RuntimeEnvironment.getApplication();
	AppOnStandIn.setUp(context);
	BaseApplication app = BaseApplication.getInstance();
	// The route, as RouteManager asks for it (see NavigationProxyTest).
	RouteRequestProxy proxy = app.createRequest(BaseApplication.getServiceLocator().createHostByAction("Dynamic_Route"), new ServerListener()
	{
	    public boolean isActive()
	    {
		return true;
	    }

	    public void onStatus(ServerRequest request, byte state, byte data)
	    {
	    }

	    public void onResponse(ServerRequest request, int action)
	    {
	    }

	    public void onProgress(ServerRequest request, int sent, int total)
	    {
	    }

	    public void onError(ServerRequest request, int code)
	    {
	    }
	});
	proxy.requestRouteToStop(stop(app, 3778000, -12242000), stop(app, 3787000, -12227000), 0, 0, null);
	long until = System.currentTimeMillis() + 20000;
	while (proxy.getRoute() == null && System.currentTimeMillis() < until)
	{
	    Thread.sleep(50);
	}
	RouteResult route = proxy.getRoute();

	// As the moving map starts guidance: GPS on, the engine's listener, startRoute with the routes.
	ShadowLocationManager gps = Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	// The reader gets its context through AndroidGpsProvider.attachContext, which nothing in the app calls
	// yet (see notes/tests-audio.md); done here as the start would do it.
	app.getGpsService();
	((com.fenvovel.gps.android.AndroidGpsProvider) com.fenvovel.gps.android.AndroidGpsProvider.getInstance()).attachContext(context, true);
	app.getGpsService().start();
	// Where each guidance update puts the car: the route's step.
	final List<int[]> updates = new Vector<>();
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
		if (event instanceof NavInfo && ((NavInfo) event).getRouteProgress() != null)
		{
		    RouteProgress progress = ((NavInfo) event).getRouteProgress();
		    updates.add(new int[] {progress.getSegmentIndex()});
		}
	    }
	});
	engine.setMode(1);
	engine.startRoute(0, "To", proxy.getRoutes(), route.getId());

	// Drive: one fix a second of simulated time at each shape point of the route.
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
	assertTrue("points " + points.size(), points.size() > 4);
	long time = System.currentTimeMillis();
	for (int i = 0; i < points.size(); i++)
	{
	    Location fix = new Location(LocationManager.GPS_PROVIDER);
	    fix.setLatitude(points.get(i)[0] / 100000.0);
	    fix.setLongitude(points.get(i)[1] / 100000.0);
	    fix.setAccuracy(5);
	    fix.setSpeed(15);
	    int[] a = points.get(Math.max(0, i - 1));
	    int[] b = points.get(Math.max(1, i));
	    fix.setBearing((float) ((Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(a[0] / 100000.0)), b[0] - a[0])) + 360) % 360));
	    fix.setTime(time += 1000);
	    gps.simulateLocation(fix);
	    Shadows.shadowOf(Looper.getMainLooper()).idle();
	    int seen = updates.size();
	    long deadline = System.currentTimeMillis() + 3000;
	    while (updates.size() == seen && System.currentTimeMillis() < deadline)
	    {
		Thread.sleep(20);
	    }
	}
	engine.start();
	assertTrue("updates " + updates.size(), updates.size() > 2);
	int[] first = updates.get(0);
	int[] last = updates.get(updates.size() - 1);
	assertTrue("step " + first[0] + " -> " + last[0], last[0] > first[0]);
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

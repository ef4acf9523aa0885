package com.fenvovel.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.framework.NamedData;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.nav.movingmap.GuidanceFromRouteChoicesTest;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page's Drive To (doAction 9001) to a stop, "go" on the route choices (guidance starts, as in
 * GuidanceFromRouteChoicesTest), then the moving map's search item (17104): the page gets "Search Along"
 * with the trip's place on the route (segment, leg, offset into the shape, coordinate index, distance) and the
 * car's position on it as the search's start, not the no-route form; Back on the page returns to guidance. A second
 * search along, the moving map's menu's Send ETA (twice, each with the trip's end) and the trip's end still reach the
 * page though Back left no step pending, and Back returns to guidance each time.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAlongTest
{
    private volatile DataBuffer reply;

    @Test
    public void searchDuringTheTripGetsTheRouteToThePage() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	GuidanceFromRouteChoicesTest.fix();
	BrowserSession page = new BrowserSession(BaseApplication.getInstance().getDataFactory())
	{
	    @Override
	    public void onInput(int priority, DataBuffer data)
	    {
		// as a page's step keeps its answer (BrowserSession.onInput), which its page posts
		reply = data;
		NamedData answer = new NamedData();
		answer.key = "result9001";
		answer.value = data;
		results = new java.util.Vector();
		results.addElement(answer);
	    }
	};
	page.setUrl(BaseApplication.getServiceLocator().getActionUrl("BrowserEntry"));
	TxNode stop = new TxNode();
	for (long v : new long[] {28, 3787000, -12227000, 0, 0, 1, 0, 0})
	{
	    stop.writeLong(v);
	}
	for (String s : new String[] {"Ferry Building", "1 Ferry Building", "San Francisco", "", "", "CA", "94111"})
	{
	    stop.writeString(s);
	}
	TxNode destination = new TxNode();
	destination.writeLong(1);
	destination.appendChild(stop);
	TxNode params = new TxNode();
	params.appendChild(destination);
	BrowserFlow.getInstance().handleAction(page, 9001, params, new TxNode(), "");
	GuidanceFromRouteChoicesTest.tapGo();
	assertTrue("guidance not started", GuidanceFromRouteChoicesTest.awaitGuidance());

	// the car drives on: a fix half way along the route's first shape, where the engine places the car
	RouteProgress trip = BaseApplication.getInstance().getNavigationController().getTracker();
	RouteEdge shape = trip.getSegment();
	for (long end = System.currentTimeMillis() + 30000; trip.getPosition().getLatitude() == 0 && System.currentTimeMillis() < end; )
	{
	    // a fix a second, as a GPS gives them
	    fix((shape.getX(0) + shape.getX(1)) / 2, (shape.getY(0) + shape.getY(1)) / 2);
	    MenuDriver.idle(1000);
	}

	reply = null;
	View search = null;
	for (long end = System.currentTimeMillis() + 30000; search == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    search = MenuDriver.command(activity.getWindow().getDecorView(), 17104, false);
	}
	assertNotNull("no search item on the moving map", search);
	MenuDriver.tap(search);
	for (long end = System.currentTimeMillis() + 30000; reply == null && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertNotNull("no reply to the page", reply);
	assertEquals("Search Along", reply.readString(0));
	DataBuffer place = reply.getChild(0);
	assertEquals("segment", "" + trip.getCurrentSegment().getId(), place.readString(0));
	assertEquals("leg", "" + trip.getLegIndex(), place.readString(1));
	assertEquals("offset", "" + trip.getPointOffset(), place.readString(2));
	assertEquals("coordinate index", "" + trip.getCoordinateIndex(), place.readString(3));
	assertEquals("distance", "" + trip.getTotalDistance(), place.readString(4));
	DataBuffer start = reply.getChild(1);
	// the car's place on the route (the matched fix's latitude and longitude)
	assertTrue("start of the search is not the car's place", trip.getPosition().getLatitude() != 0
		&& start.readLong(1) == trip.getPosition().getLatitude() && start.readLong(2) == trip.getPosition().getLongitude());
	back(activity);

	// after Back no step is pending: the session answered last takes a second search along and Send ETA (twice) to the
	// page, Send ETA with the trip's end, and the trip's end after them
	MenuDriver.tap(MenuDriver.command(activity.getWindow().getDecorView(), 17104, false));
	back(activity, "Fuel Stop");
	for (int i = 0; i < 2; i++)
	{
	    MenuDriver.selectMenuItem(activity, "Send ETA");
	    back(activity, "ETA of");
	    DataBuffer eta = ((NamedData) page.getResults().lastElement()).value;
	    assertEquals("SendETA", eta.readString(0));
	    assertTrue("not the trip's end", eta.getChild(1).readLong(1) == 3787000 && eta.getChild(1).readLong(2) == -12227000);
	}
	BrowserModule.getInstance().navigationModule.pushRequest(217020, null);
	assertNotNull("the trip's end not on the page: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Drive To"));
	assertTrue(!"SendETA".equals(((NamedData) page.getResults().lastElement()).value.readString(0)));
    }

    /**
     * The page answers what it got with a page of its own (the stand-in's menu, over the pages in the
     * browser's history); Back on it returns to guidance.
     */
    private static void back(Activity activity) throws Exception
    {
	// a page of another name than those below it (the stand-in names a page by its URL's last part)
	String url = BaseApplication.getServiceLocator().getActionUrl("BrowserEntry");
	com.fenvovel.browsercore.framework.BrowserCore.getInstance().navigate(url + (url.indexOf('?') < 0 ? "?" : "&") + "answer=" + System.nanoTime(), null, false);
	back(activity, "Drive To");
    }

    /** The page shows the text over guidance; Back on it returns to guidance. */
    private static void back(Activity activity, String text) throws Exception
    {
	View search = null;
	for (long end = System.currentTimeMillis() + 30000; (!MenuDriver.texts(activity).toString().contains(text) || (search = MenuDriver.command(activity.getWindow().getDecorView(), 17104, false)) != null
		&& search.isShown()) && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	}
	assertTrue("the page is not over guidance: " + MenuDriver.texts(activity), MenuDriver.texts(activity).toString().contains(text) && (search == null || !search.isShown()));
	MenuDriver.press(activity, android.view.KeyEvent.KEYCODE_BACK);
	for (long end = System.currentTimeMillis() + 30000; ((search = MenuDriver.command(activity.getWindow().getDecorView(), 17104, false)) == null
		|| !search.isShown()) && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	}
	assertTrue("Back did not return to guidance", search != null && search.isShown());
    }

    /** A GPS fix at the point (degrees * 100000). */
    private static void fix(int lat, int lon)
    {
	Location fix = new Location(LocationManager.GPS_PROVIDER);
	fix.setLatitude(lat / 1e5);
	fix.setLongitude(lon / 1e5);
	fix.setAccuracy(5);
	fix.setTime(System.currentTimeMillis());
	shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

}

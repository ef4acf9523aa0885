package com.fenvovel.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.nav.movingmap.GuidanceFromRouteChoicesTest;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: a page's Drive To (doAction 9001) to a stop, "go" on the route choices (guidance starts, as in
 * GuidanceFromRouteChoicesTest), then the moving map's search item (17104): the page gets "Search Along"
 * with the trip's place on the route (segment, leg, offset, coordinate index, distance) and its position as
 * the search's start, not the no-route form.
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
		reply = data;
	    }
	};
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
	destination.append2(stop);
	TxNode params = new TxNode();
	params.append2(destination);
	BrowserFlow.getInstance().handleAction(page, 9001, params, new TxNode(), "");
	GuidanceFromRouteChoicesTest.tapGo();
	assertTrue("guidance not started", GuidanceFromRouteChoicesTest.awaitGuidance());

	reply = null;
	View search = null;
	for (long end = System.currentTimeMillis() + 30000; search == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    search = command(activity.getWindow().getDecorView(), 17104);
	}
	assertNotNull("no search item on the moving map", search);
	MenuDriver.tap(search);
	for (long end = System.currentTimeMillis() + 30000; reply == null && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertNotNull("no reply to the page", reply);
	assertEquals("Search Along", reply.readString(0));
	RouteProgress trip = BaseApplication.getInstance().getNavigationController().getTracker();
	DataBuffer place = reply.slice(0);
	assertEquals("segment", "" + trip.getCurrentSegment().getId(), place.readString(0));
	assertEquals("leg", "" + trip.getLegIndex(), place.readString(1));
	assertEquals("offset", "" + trip.getOffset(), place.readString(2));
	assertEquals("coordinate index", "" + trip.getCoordinateIndex(), place.readString(3));
	assertEquals("distance", "" + trip.getTotalDistance(), place.readString(4));
	DataBuffer start = reply.slice(1);
	assertTrue("start of the search is not the trip's place", trip.getLatitude() != 0
		&& start.readLong(1) == trip.getLatitude() && start.readLong(2) == trip.getLongitude());
    }

    /** The view of the component with the given command id. */
    private static View command(View v, int id)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() != null && ((ComponentView) v).getComponent().getId() == id)
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = command(((ViewGroup) v).getChildAt(i), id);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }
}

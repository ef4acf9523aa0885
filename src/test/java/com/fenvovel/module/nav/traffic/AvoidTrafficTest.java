package com.fenvovel.module.nav.traffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.route.RouteStepItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the route summary (reached as in RouteSummaryTest): its traffic page (19119 -> 21002), "avoid"
 * (20106: TrafficAlertFlow asks the server for a route around the traffic and offers it, 21009), then
 * accepting it (20108): the new route runs from the trip's start, is the one in use and the summary shows
 * it (its turn list is built anew for it).
 */
@RunWith(RobolectricTestRunner.class)
public class AvoidTrafficTest
{
    @Test
    public void acceptedRouteAroundTrafficIsTheOneUsed() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	MenuDriver.driveToFromStart();
	RouteController routing = BaseApplication.getInstance().getRouteController();
	View traffic = await(activity, 19119);
	assertNotNull("no traffic button on the summary", traffic);
	RouteResult planned = routing.getActiveRoute();
	List<Object> rows = rows(activity.getWindow().getDecorView(), new ArrayList<Object>());
	MenuDriver.tap(traffic);
	View avoid = await(activity, 20106);
	assertNotNull("no avoid button on the traffic summary", avoid);
	MenuDriver.tap(avoid);
	View accept = await(activity, 20108);
	assertNotNull("no new route offered", accept);
	assertTrue("the offer shows no picture of the new route", preview(activity.getWindow().getDecorView()));
	MenuDriver.tap(accept);

	for (long end = System.currentTimeMillis() + 30000; routing.getActiveRoute() == planned && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertNotSame("the new route is not the one in use", planned, routing.getActiveRoute());
	assertNotEquals("route id", planned.getId(), routing.getActiveRoute().getId());
	assertNotNull("not back at the route summary", await(activity, 19119));
	RouteInfo2 first = routing.getActiveRoute().getSegment(0);
	assertArrayEquals("the new route's start", new int[] {3778000, -12242000}, first.getStartPoint());
	List<Object> shown = rows(activity.getWindow().getDecorView(), new ArrayList<Object>());
	for (long end = System.currentTimeMillis() + 10000; !Collections.disjoint(rows, shown) && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	    shown = rows(activity.getWindow().getDecorView(), new ArrayList<Object>());
	}
	assertTrue("the summary's turn list is not the new route's: " + shown.size(), !shown.isEmpty() && Collections.disjoint(rows, shown));
    }

    /** The turn list's rows shown (the route step components). */
    private static List<Object> rows(View v, List<Object> rows)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof RouteStepItem)
	{
	    rows.add(((ComponentView) v).getComponent());
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    rows(((ViewGroup) v).getChildAt(i), rows);
	}
	return rows;
    }

    /** Whether a picture of a map's size (the offer's preview of the new route, from the server's reply) is shown. */
    private static boolean preview(View v)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof ImageHolder && v.isShown())
	{
	    Display2 image = ((ImageHolder) ((ComponentView) v).getComponent()).getImage();
	    if (image != null && image.getWidth() >= 200 && image.getHeight() >= 200)
	    {
		return true;
	    }
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    if (preview(((ViewGroup) v).getChildAt(i)))
	    {
		return true;
	    }
	}
	return false;
    }

    /** Runs the app until the component with the given command id is shown (null at the deadline). */
    private static View await(Activity activity, int id) throws InterruptedException
    {
	View v = null;
	for (long end = System.currentTimeMillis() + 30000; v == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    v = MenuDriver.command(activity.getWindow().getDecorView(), id, false);
	}
	return v;
    }

}

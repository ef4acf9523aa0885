package com.fenvovel.module.nav.routesummary;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.app.AppContext;
import com.fenvovel.map.decoration.RouteStopLabelDecoration;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.ui.uilite.android.route.RouteListItem;
import com.fenvovel.ui.uilite.android.route.RouteStepItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From a page's Drive To with a start stop (doAction 9001, buffer 0 = destination and start stop): the
 * navigation flow takes the origin to the route summary (NavigationPromptFlow 117006 -> RouteSummaryFlow),
 * which lists the maneuvers (rows of the turn list) of the route the routing server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSummaryTest
{
    @Test
    public void driveToFromAStartShowsTheTurnList() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	MenuDriver.driveToFromStart();

	long end = System.currentTimeMillis() + 30000;
	while (steps(activity.getWindow().getDecorView()) < 2 && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	assertTrue("turn list rows: " + steps(activity.getWindow().getDecorView()), steps(activity.getWindow().getDecorView()) >= 2);
	assertTrue("the turn list's header row is not laid out", header(activity.getWindow().getDecorView()) > 0);

	// the summary's Map: the route it was handed drawn on the map, under the summary's figures
	String figures = String.valueOf(MenuDriver.textOf(MenuDriver.await(activity, "<bold>")));
	MenuDriver.tap(activity, "Map");
	for (long until = System.currentTimeMillis() + 30000; !routeOnMap() && System.currentTimeMillis() < until; )
	{
	    MenuDriver.idle(50);
	}
	assertTrue("no route on the summary's map", routeOnMap());
	assertTrue(MenuDriver.texts(activity) + " for " + figures, MenuDriver.texts(activity).contains(figures));
    }

    /** The height of the turn list's header row (a route list item that is not a step). */
    private static int header(View v)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof RouteListItem
		&& !(((ComponentView) v).getComponent() instanceof RouteStepItem))
	{
	    return v.getHeight();
	}
	int h = -1;
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    h = Math.max(h, header(((ViewGroup) v).getChildAt(i)));
	}
	return h;
    }

    /** Whether the map shows a route (a route decoration in one of its layers). */
    private static boolean routeOnMap()
    {
	MapEngine map = AppContext.getInstance().getMapControl().getMapView();
	for (int i = 0; i < map.getState(); i++)
	{
	    for (int j = 0; map.getComponent(i) instanceof MapController && j < ((MapController) map.getComponent(i)).getCount(); j++)
	    {
		if (((MapController) map.getComponent(i)).getDecorationAt(j) instanceof RouteStopLabelDecoration)
		{
		    return true;
		}
	    }
	}
	return false;
    }

    /** The turn list's rows shown (route step items drawn by component views). */
    private static int steps(View v)
    {
	int n = v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof RouteStepItem ? 1 : 0;
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    n += steps(((ViewGroup) v).getChildAt(i));
	}
	return n;
    }
}

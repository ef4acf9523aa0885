package com.fenvovel.module.nav.routesummary;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.route.RouteStepItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J14 from a page's Drive To with a start stop (doAction 9001, buffer 0 = destination and start stop): the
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

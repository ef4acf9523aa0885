package com.fenvovel.module.nav.traffic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.route.RouteNameItem;
import com.fenvovel.ui.uilite.android.route.RouteStepItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15 from the route summary (reached as in RouteSummaryTest): its traffic button (19119) opens the traffic
 * flow, which asks the server for the route's traffic (Traffic_Summary) and lists its segments (screen 21002).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficFromSummaryTest
{
    @Test
    public void trafficButtonListsTheRoutesTrafficSegments() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	MenuDriver.driveToFromStart();

	long end = System.currentTimeMillis() + 30000;
	while (steps(activity.getWindow().getDecorView()) < 2 && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	assertTrue("turn list rows: " + steps(activity.getWindow().getDecorView()), steps(activity.getWindow().getDecorView()) >= 2);
	// the summary's buttons are laid out by their images (a missing one measures 16,777,215 px)
	View traffic = command(activity.getWindow().getDecorView(), 19119);
	int[] at = new int[2];
	traffic.getLocationInWindow(at);
	assertTrue("traffic button off the screen at x " + at[0], at[0] + traffic.getWidth() <= activity.getWindow().getDecorView().getWidth());
	MenuDriver.tap(traffic);
	end = System.currentTimeMillis() + 30000;
	while (count(activity.getWindow().getDecorView(), RouteNameItem.class) < 2 && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	assertTrue("traffic rows: " + count(activity.getWindow().getDecorView(), RouteNameItem.class),
		count(activity.getWindow().getDecorView(), RouteNameItem.class) >= 2);
    }

    /** The turn list's rows shown (route step items drawn by component views). */
    private static int steps(View v)
    {
	return count(v, RouteStepItem.class);
    }

    /** The rows of the given kind shown (components drawn by component views). */
    private static int count(View v, Class<?> kind)
    {
	int n = v instanceof ComponentView && kind.isInstance(((ComponentView) v).getComponent()) ? 1 : 0;
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    n += count(((ViewGroup) v).getChildAt(i), kind);
	}
	return n;
    }

    /** The view of the component with the given command id (the summary's buttons carry their command as id). */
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

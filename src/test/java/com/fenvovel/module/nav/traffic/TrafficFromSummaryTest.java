package com.fenvovel.module.nav.traffic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;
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
	BrowserSession page = new BrowserSession(BaseApplication.getInstance().getDataFactory())
	{
	    @Override
	    public void onInput(int priority, DataBuffer data)
	    {
	    }
	};
	TxNode destination = new TxNode();
	destination.writeLong(1);
	destination.append2(stop(3787000, -12227000, "Ferry Building"));
	destination.append2(stop(3778000, -12242000, "Civic Center"));
	TxNode params = new TxNode();
	params.append2(destination);
	BrowserFlow.getInstance().handleAction(page, 9001, params, new TxNode(), "");

	long end = System.currentTimeMillis() + 30000;
	while (steps(activity.getWindow().getDecorView()) < 2 && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	assertTrue("turn list rows: " + steps(activity.getWindow().getDecorView()), steps(activity.getWindow().getDecorView()) >= 2);
	MenuDriver.tap(command(activity.getWindow().getDecorView(), 19119));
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

    private static TxNode stop(int lat, int lon, String name)
    {
	TxNode stop = new TxNode();
	for (long v : new long[] {28, lat, lon, 0, 0, 1, 0, 0})
	{
	    stop.writeLong(v);
	}
	for (String s : new String[] {name, name, "San Francisco", "", "", "CA", "94103"})
	{
	    stop.writeString(s);
	}
	return stop;
    }
}

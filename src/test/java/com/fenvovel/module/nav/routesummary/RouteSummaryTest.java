package com.fenvovel.module.nav.routesummary;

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

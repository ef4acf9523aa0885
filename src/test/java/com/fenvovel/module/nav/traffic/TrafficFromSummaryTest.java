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
 * From the route summary (reached as in RouteSummaryTest): its traffic button (19119) opens the traffic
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
	View traffic = MenuDriver.command(activity.getWindow().getDecorView(), 19119, false);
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
	// the legend's Map button draws its label in the button text colour, its image id 11410 as its look
	assertTrue("legend label colour", ((ComponentView) MenuDriver.command(activity.getWindow().getDecorView(), 20113, false)).getComponent().getTextColor(true) == com.fenvovel.ui.uilite.ThemeColors.buttonTextColor);
	// the legend's three buttons lie side by side in one row, the last whole on the screen
	int[] map = new int[2], last = new int[2];
	MenuDriver.command(activity.getWindow().getDecorView(), 20113, false).getLocationInWindow(map);
	MenuDriver.command(activity.getWindow().getDecorView(), 20114, false).getLocationInWindow(last);
	assertTrue("legend not in a row: " + map[1] + " " + last[1], map[1] == last[1] && last[0] + MenuDriver.command(activity.getWindow().getDecorView(), 20114, false).getWidth() <= activity.getWindow().getDecorView().getWidth());
	// the planned trip's total includes the delay that it says it includes ("N minutes total (includes D minutes ...")
	String summary = text(activity.getWindow().getDecorView(), "total");
	java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+) minutes total.*includes (\\d+) minutes", java.util.regex.Pattern.DOTALL).matcher(String.valueOf(summary));
	assertTrue("no total with a delay: " + summary, m.find());
	assertTrue("the total leaves out its delay: " + summary, Integer.parseInt(m.group(1)) > Integer.parseInt(m.group(2)));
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

    /** The first component text (its getText) that holds the words, or null. */
    private static String text(View v, String words) throws Exception
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() != null)
	{
	    Object c = ((ComponentView) v).getComponent();
	    try
	    {
		Object t = c.getClass().getMethod("getText").invoke(c);
		if (t instanceof String && ((String) t).contains(words))
		{
		    return (String) t;
		}
	    }
	    catch (NoSuchMethodException e)
	    {
		// a component without text
	    }
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    String found = text(((ViewGroup) v).getChildAt(i), words);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

}

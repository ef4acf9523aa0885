package com.fenvovel.gps.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.uilite.android.ComponentView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * A GPS fix from Android's LocationManager reaches the app on the start path: FenvoVel.onStart hands the
 * Android GPS reader its context (AndroidGpsProvider.attachContext), the start runs StartGpsRunnable, and a fix
 * that Robolectric's LocationManager reports is what the main menu's "Last Fix" (BrowserFlow action 10006) sends
 * to the page, which shows its coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class LastFixFromLocationManagerTest
{
    @Test
    public void aLocationManagerFixIsTheMenusLastFix() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Context app = RuntimeEnvironment.getApplication();
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	tap(await(activity, "Accept"));
	assertNotNull("main menu not shown: " + texts(activity), await(activity, "Last Fix"));
	await(activity, null, 3000);

	Location fix = new Location(LocationManager.GPS_PROVIDER);
	fix.setLatitude(37.78);
	fix.setLongitude(-122.42);
	fix.setAccuracy(5);
	fix.setTime(System.currentTimeMillis());
	shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	await(activity, null, 1000);
	// The screen is drawn, as Android draws it before the user taps (the labels' looks set up their select command
	// when they are shown).
	View screen = activity.getWindow().getDecorView();
	screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
	tap(await(activity, "Last Fix"));
	// The page's line "(lat, lon), accuracy ..." holds the fix the app sent.
	double[] shown = null;
	for (long end = System.currentTimeMillis() + 30000; shown == null && System.currentTimeMillis() < end; await(activity, null, 100))
	{
	    for (String t : texts(activity))
	    {
		if (t.startsWith("(") && t.indexOf(')') > 0)
		{
		    String[] ll = t.substring(1, t.indexOf(')')).split(",");
		    shown = new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
		}
	    }
	}
	assertNotNull("the page shows no fix: " + texts(activity), shown);
	assertEquals(37.78, shown[0], 0.0001);
	assertEquals(-122.42, shown[1], 0.0001);
    }

    private static void tap(View v)
    {
	while (!v.isClickable() && v.getParent() instanceof View)
	{
	    v = (View) v.getParent();
	}
	v.performClick();
    }

    /** Runs the app's threads and the main looper until a view shows the text (null at the deadline). */
    private static View await(Activity activity, String text) throws InterruptedException
    {
	return await(activity, text, 30000);
    }

    /** As above with a deadline; with no text it runs them for the whole time. */
    private static View await(Activity activity, String text, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found = null;
	while ((text == null || (found = find(activity.getWindow().getDecorView(), text)) == null) && System.currentTimeMillis() < end)
	{
	    Thread.sleep(50);
	    shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}
	return found;
    }

    /** A view's text as host.Start reads it: its component's label or text. */
    private static String textOf(View v)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() != null)
	{
	    Object c = ((ComponentView) v).getComponent();
	    for (String name : new String[] {"getLabel", "getText"})
	    {
		try
		{
		    Object r = c.getClass().getMethod(name).invoke(c);
		    if (r instanceof String && ((String) r).length() > 0)
		    {
			return ((String) r).trim();
		    }
		}
		catch (ReflectiveOperationException e)
		{
		    // the component has no such getter
		}
	    }
	}
	return null;
    }

    private static View find(View v, String text)
    {
	List<View> all = new ArrayList<View>();
	views(v, all);
	for (View each : all)
	{
	    if (text.equalsIgnoreCase(textOf(each)))
	    {
		return each;
	    }
	}
	return null;
    }

    private static List<String> texts(Activity activity)
    {
	List<View> all = new ArrayList<View>();
	views(activity.getWindow().getDecorView(), all);
	List<String> texts = new ArrayList<String>();
	for (View each : all)
	{
	    if (textOf(each) != null)
	    {
		texts.add(textOf(each));
	    }
	}
	return texts;
    }

    private static void views(View v, List<View> all)
    {
	if (v.getVisibility() == View.VISIBLE)
	{
	    all.add(v);
	    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	    {
		views(((ViewGroup) v).getChildAt(i), all);
	    }
	}
    }
}

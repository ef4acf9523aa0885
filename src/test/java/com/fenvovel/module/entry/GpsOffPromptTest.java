package com.fenvovel.module.entry;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.uilite.android.ComponentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * J04 through the app's own start: with the GPS provider off, StartupFlow.initDiagnostics posts 111010 and the
 * user gets the GPS-off prompt 11017 ("Settings", "Continue without GPS"). "Continue without GPS" (10106,
 * action 14) goes on with the start: terms (first run), Accept, the servers' main menu. ("Settings", action 13,
 * starts the location settings and then shuts the app down with System.exit (ShutdownTask), which would end the
 * test's VM: not tapped here.)
 */
@RunWith(RobolectricTestRunner.class)
public class GpsOffPromptTest
{
    @Test
    public void gpsOffPromptContinuesWithoutGpsToTheMenu() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Context app = RuntimeEnvironment.getApplication();
	shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();

	View go = await(activity, "Continue without GPS");
	assertNotNull("GPS-off prompt (J04) not shown: " + texts(activity), go);
	assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("GPS is off", "Settings")));
	tap(go);
	View accept = await(activity, "Accept");
	assertNotNull("terms not shown after continue: " + texts(activity), accept);
	tap(accept);
	assertNotNull("main menu not shown: " + texts(activity), await(activity, "Drive To"));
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
	long end = System.currentTimeMillis() + 30000;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end)
	{
	    Thread.sleep(50);
	    shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}
	return found;
    }

    /** A view's text as host.Start reads it: its component's label or text. */
    private static String textOf(View v)
    {
	if (v.getVisibility() == View.VISIBLE && v instanceof ComponentView && ((ComponentView) v).getComponent() != null)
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

package com.fenvovel.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.map.decoration.PoiCalloutDecoration;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.api.map.MapController;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.decoration.Decoration;
import com.fenvovel.ui.uilite.android.inner.MapView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * J20 from the main menu: "Show Map" (doAction 9003, the stand-in's ShowMap JSON with one feature) goes
 * through MapLocalService, MapFlow and SdkMapFlow to the map page, whose map view is laid out on the screen
 * and shows the page's feature as the selected callout.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMapFromMenuTest
{
    @Test
    public void showMapShowsThePagesPlaceOnTheMap() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	click(await(activity, "Accept"));
	MenuDriver.logIn(activity);
	MenuDriver.await(activity, "Show Map", 60000);
	click(await(activity, "Show Map"));

	MapView map = null;
	PoiCalloutDecoration callout = null;
	StringBuilder seen = new StringBuilder();
	long end = System.currentTimeMillis() + 30000;
	while (callout == null && System.currentTimeMillis() < end)
	{
	    idle();
	    map = mapShown(activity.getWindow().getDecorView());
	    MapEngine engine = map == null ? null : map.getMapController();
	    seen.setLength(0);
	    for (int i = 0; engine != null && i < engine.getState(); i++)
	    {
		if (engine.getComponent(i) instanceof MapController)
		{
		    MapController layer = (MapController) engine.getComponent(i);
		    for (int j = 0; j < layer.getCount(); j++)
		    {
			Decoration d = layer.getDecorationAt(j);
			seen.append(d.getClass().getSimpleName()).append(d.isSelected() ? "* " : " ");
			if (d instanceof PoiCalloutDecoration && d.isSelected())
			{
			    callout = (PoiCalloutDecoration) d;
			}
		    }
		}
	    }
	}
	assertNotNull("no map view laid out after Show Map", map);
	assertNotNull("the page's feature is not on the map: " + seen, callout);
	// the page's feature is the stand-in's position (server.Geo's default, 37.37 N 122.03 W in 1e-5 degrees)
	assertEquals(3737000, callout.getX());
	assertEquals(-12203000, callout.getY());
    }

    public static MapView mapShown(View v)
    {
	if (v instanceof MapView && v.isShown() && v.getHeight() > 0)
	{
	    return (MapView) v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    MapView found = mapShown(((ViewGroup) v).getChildAt(i));
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    public static void idle() throws InterruptedException
    {
	Thread.sleep(50);
	shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /** Runs the app's threads and the main looper until a view shows the text (fails at the deadline). */
    public static View await(Activity activity, String text) throws InterruptedException
    {
	long end = System.currentTimeMillis() + 30000;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end)
	{
	    idle();
	}
	assertNotNull("not shown: " + text, found);
	return found;
    }

    public static void click(View v)
    {
	while (!v.isClickable() && v.getParent() instanceof View)
	{
	    v = (View) v.getParent();
	}
	v.performClick();
    }

    /** The view showing the text, read as host.Start reads it (a component's label or text). */
    public static View find(View v, String text)
    {
	if (v.getVisibility() != View.VISIBLE)
	{
	    return null;
	}
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() != null)
	{
	    Object c = ((ComponentView) v).getComponent();
	    for (String name : new String[] {"getLabel", "getText"})
	    {
		try
		{
		    if (text.equals(c.getClass().getMethod(name).invoke(c)))
		    {
			return v;
		    }
		}
		catch (ReflectiveOperationException e)
		{
		    // the component has no such getter
		}
	    }
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = find(((ViewGroup) v).getChildAt(i), text);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }
}

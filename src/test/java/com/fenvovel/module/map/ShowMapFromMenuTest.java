package com.fenvovel.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.Component;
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
import org.robolectric.annotation.GraphicsMode;

import server.StandIn;

/**
 * From the main menu: "Show Map" (doAction 9003, the stand-in's ShowMap JSON with one feature) goes
 * through MapLocalService, MapFlow and SdkMapFlow to the map page, whose map view is laid out on the screen
 * and shows the page's feature as the selected callout; the map draws the stand-in's raster tiles, pans
 * with the D-pad, zooms on a double tap, toggles traffic from its button and goes Back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMapFromMenuTest
{
    @Test
    public void showMapShowsThePagesPlaceAndTilesPansZoomsTogglesTrafficAndGoesBack() throws Exception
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

	assertTrue("the map draws no tiles", awaitTiles(map));
	MapEngine engine = map.getMapController();
	int x = map.getWidth() / 2, y = map.getHeight() / 2;

	// a D-pad key on the focused map drags it (once the callout's own move to the centre is over)
	MenuDriver.idle(1000);
	int[] before = engine.getPointAt(x, y);
	map.requestFocus();
	MenuDriver.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
	idle();
	assertTrue("the panned map draws no tiles", awaitTiles(map));
	assertNotEquals("the map did not pan", before[1], engine.getPointAt(x, y)[1]);

	// a double tap on the ground zooms in a level, and the tiles of that level are drawn
	int level = engine.getZoomLevel();
	for (int i = 0; i < 2; i++)
	{
	    touch(map, MotionEvent.ACTION_DOWN, map.getWidth() * 7 / 8, map.getHeight() * 7 / 8);
	    touch(map, MotionEvent.ACTION_UP, map.getWidth() * 7 / 8, map.getHeight() * 7 / 8);
	}
	for (end = System.currentTimeMillis() + 10000; engine.getZoomLevel() == level && System.currentTimeMillis() < end; )
	{
	    idle();
	}
	assertEquals("no zoom on a double tap", level - 1, engine.getZoomLevel());
	assertTrue("the zoomed map draws no tiles", awaitTiles(map));

	// ten pans and zooms in a row, the last view drawn whole (the map's tile loops read the same caches: one that
	// threw ended, and the tiles that it fetched were never drawn again)
	int[] keys = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN};
	for (int i = 0; i < 10; i++)
	{
	    map.requestFocus();
	    for (int k = 0; i % 4 == 3 && k < 2; k++)
	    {
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_UP, x, y);
	    }
	    if (i % 4 < 3)
	    {
		MenuDriver.press(activity, keys[i % 4]);
	    }
	    MenuDriver.idle(300);
	}
	assertTrue("the map draws no tiles after ten moves", awaitTiles(map));

	// the traffic button rebuilds the page around the map
	View traffic = commandView(activity.getWindow().getDecorView(), 15101);
	assertNotNull("no traffic button", traffic);
	click(traffic);
	idle();
	map = awaitMap(activity);
	traffic = commandView(activity.getWindow().getDecorView(), 15101);
	assertTrue("the traffic button is laid out off the screen: " + traffic.getWidth() + "x" + traffic.getHeight(),
		traffic.getWidth() < activity.getWindow().getDecorView().getWidth() && traffic.getHeight() < map.getHeight());

	// Back returns to the page that showed the map (the keys go as the host sends them: the activity's focus is the
	// window's, not the login field that the activity last reported)
	MenuDriver.press(activity, KeyEvent.KEYCODE_BACK);
	assertNotNull("Back did not return to the page: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Show Map"));
    }

    private static MapView awaitMap(Activity activity) throws InterruptedException
    {
	MapView map = null;
	for (long end = System.currentTimeMillis() + 30000; map == null && System.currentTimeMillis() < end; idle())
	{
	    map = mapShown(activity.getWindow().getDecorView());
	}
	assertNotNull("no map view laid out", map);
	return map;
    }

    /**
     * Draws the map until its tiles cover nine tenths of it (false at the deadline): where no tile is drawn
     * the map is clear but for its translucent overlays.
     */
    private static boolean awaitTiles(MapView map) throws InterruptedException
    {
	for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; idle())
	{
	    Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
	    map.draw(new Canvas(bitmap));
	    int opaque = 0;
	    for (int y = 0; y < bitmap.getHeight(); y++)
	    {
		for (int x = 0; x < bitmap.getWidth(); x++)
		{
		    opaque += bitmap.getPixel(x, y) >>> 24 == 0xff ? 10 : 0;
		}
	    }
	    if (opaque > 9 * map.getWidth() * map.getHeight())
	    {
		return true;
	    }
	}
	return false;
    }

    private static void touch(View v, int action, int x, int y)
    {
	long now = SystemClock.uptimeMillis();
	v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The view of the component that sends the command (a button's id), if shown. */
    private static View commandView(View v, int id)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof Component
		&& ((Component) ((ComponentView) v).getComponent()).getId() == id && v.isShown())
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = commandView(((ViewGroup) v).getChildAt(i), id);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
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

package com.fenvovel.module.nav.movingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.map.decoration.ActionButton;
import com.fenvovel.map.decoration.RouteSelectorDecoration;
import com.fenvovel.map60.PolygonClipper;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.ui.uilite.TooltipItem;
import com.fenvovel.ui.uilite.android.MapDecorationView;
import com.fenvovel.ui.uilite.inner.ImageElementView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * From the main menu: with a GPS fix, "Drive To" opens the moving map's route choices (18060), which
 * show the map with the routes and the "go" button; touching "go" on the map asks for the chosen route and
 * starts guidance (the moving map, 18017, with the engine running on the route in use). The choice's length
 * and time (as its label shows them) are those of the route guided along: its length is its shape's, in the
 * app's unit, and its time comes from its steps. The moving map draws the map around the car: the streets of
 * the tiles there and the route.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidanceFromRouteChoicesTest
{
    @Test
    public void goOnTheRouteChoicesStartsGuidance() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	fix();
	MenuDriver.tap(MenuDriver.await(activity, "Drive To"));
	NavigationController engine = BaseApplication.getInstance().getNavigationController();
	assertFalse("guidance before go", engine.isRunning());
	// the route choices' labels draw on a painter that has no font yet, as the map view's first frame has
	RouteSelectorDecoration selector = null;
	for (long end = System.currentTimeMillis() + 30000; selector == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    MapEngine map = ((MapDecorationView) AppContext.getInstance().getMapControl()).getMapView();
	    for (int i = 0; i < map.getConfig().getCount(); i++)
	    {
		selector = map.getConfig().getDecorationAt(i) instanceof RouteSelectorDecoration ? (RouteSelectorDecoration) map.getConfig().getDecorationAt(i) : selector;
	    }
	}
	assertNotNull("no route labels on the route choices", selector);
	CanvasPainter painter = new CanvasPainter(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)), new Paint());
	selector.draw(painter, null);
	assertNotNull("the labels' font is not left on the painter", painter.getTextStyle());

	tapGo();
	RouteController routing = BaseApplication.getInstance().getRouteController();
	// what the choice's label shows (RouteMapController): the length, and the time with its delay
	int length = routing.getRouteLengths()[0];
	int seconds = routing.getRouteTimes()[0] + routing.getRouteDelays()[0];
	assertTrue("guidance not started by go", awaitGuidance());
	RouteResult route = engine.getTracker().getRoute();
	assertNotNull("no route in use", route);
	assertSame(routing.getActiveRoute(), route);
	assertEquals("the route's length", length, route.getDistance());
	int shape = 0;
	for (int i = 0; i < route.getSegmentCount(); i++)
	{
	    shape += route.getSegment(i).getTotalCost();
	}
	assertEquals("the route's length against its shape", shape, length, shape / 50);
	assertEquals("the route's time", seconds * 1000, route.countNodes(false, 10));
	assertTrue("the route's time " + seconds, seconds > 60);
	assertTrue("the moving map draws no streets around the car", awaitMapAroundCar(activity.getWindow().getDecorView()));

	// the route summary that guidance opens (the moving map's 17107) goes back to the moving map on Back
	assertTrue("no summary button on the moving map", await(activity, 17107, true));
	MenuDriver.tap(MenuDriver.command(activity.getWindow().getDecorView(), 17107, true));
	assertTrue("the route summary does not open", await(activity, 17107, false));
	MenuDriver.press(activity, android.view.KeyEvent.KEYCODE_BACK);
	assertTrue("Back on the route summary does not go back to the moving map", await(activity, 17107, true));
    }

    /** Runs the app until the component with the command id is shown (or gone); false at the deadline. */
    private static boolean await(Activity activity, int id, boolean shown) throws InterruptedException
    {
	for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    if ((MenuDriver.command(activity.getWindow().getDecorView(), id, true) != null) == shown)
	    {
		return true;
	    }
	}
	return false;
    }


    /**
     * Draws the moving map (the view of its viewport, centred on the car at the fix) until more than a tenth of it
     * differs from its ground, its commonest colour: the tiles' streets (false at the deadline).
     */
    private static boolean awaitMapAroundCar(View root) throws InterruptedException
    {
	for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; MenuDriver.idle(100))
	{
	    View map = viewport(root);
	    MapModel shown = map == null ? null : ((TooltipItem) ((ComponentView) map).getComponent()).getMap();
	    if (shown == null || map.getWidth() == 0 || map.getHeight() == 0
		    || Math.abs(shown.getCenterLatitude() - 3778000) > 100 || Math.abs(shown.getCenterLongitude() + 12242000) > 100)
	    {
		continue;
	    }
	    Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
	    map.draw(new Canvas(bitmap));
	    Map<Integer, Integer> colours = new HashMap<>();
	    int ground = 0;
	    for (int y = 0; y < bitmap.getHeight(); y++)
	    {
		for (int x = 0; x < bitmap.getWidth(); x++)
		{
		    ground = Math.max(ground, colours.merge(bitmap.getPixel(x, y), 1, Integer::sum));
		}
	    }
	    if (bitmap.getWidth() * bitmap.getHeight() - ground > bitmap.getWidth() * bitmap.getHeight() / 10)
	    {
		return true;
	    }
	}
	return false;
    }

    /** The shown view of the map's viewport (a TooltipItem). */
    private static View viewport(View v)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof TooltipItem && v.isShown())
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = viewport(((ViewGroup) v).getChildAt(i));
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    /** A GPS fix in San Francisco from the handset's location service. */
    public static void fix()
    {
	ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	Location fix = new Location(LocationManager.GPS_PROVIDER);
	fix.setLatitude(37.78);
	fix.setLongitude(-122.42);
	fix.setAccuracy(5);
	fix.setTime(System.currentTimeMillis());
	gps.simulateLocation(fix);
    }

    /** Waits for the route choices' "go" button on the shown map and touches the map there. */
    public static void tapGo() throws InterruptedException
    {
	MapDecorationView map = (MapDecorationView) AppContext.getInstance().getMapControl();
	View view = (View) map.getViewWrapper();
	ActionButton go = null;
	for (long end = System.currentTimeMillis() + 30000; (go == null || !view.isShown()) && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	    go = goButton(map.getMapView());
	}
	assertNotNull("no go button on the route choices", go);
	assertTrue("route choices' map not shown", view.isShown());
	int x = go.getOffsetX() + go.getImageWidth() / 2;
	int y = go.getOffsetY() + go.getImageHeight() / 2;
	long t = SystemClock.uptimeMillis();
	view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the app until the engine guides along a route (false at the deadline). */
    public static boolean awaitGuidance() throws InterruptedException
    {
	NavigationController engine = BaseApplication.getInstance().getNavigationController();
	for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    if (engine.isRunning() && engine.getTracker() != null && engine.getTracker().getRoute() != null)
	    {
		return true;
	    }
	}
	return false;
    }

    /** A finger dragged 10 px left, then 10 px more, moves the map's viewport by 10 px at each move. */
    @Test
    public void eachDragMoveReportsItsOwnStep()
    {
	List<Integer> steps = new ArrayList<>();
	Toolkit events = (Toolkit) Proxy.newProxyInstance(Toolkit.class.getClassLoader(), new Class<?>[] {Toolkit.class},
		(proxy, method, args) -> new InputEvent((Integer) args[0], (Integer) args[1], (Integer) args[2], null));
	Component viewport = (Component) Proxy.newProxyInstance(Component.class.getClassLoader(), new Class<?>[] {Component.class},
		(proxy, method, args) -> {
		    if (method.getName().equals("handleEvent"))
		    {
			InputEvent e = (InputEvent) args[0];
			if (e.getCode() == 2)
			{
			    steps.add(e.getModifiers());
			}
			return true;
		    }
		    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
		});
	ImageElementView view = new ImageElementView(RuntimeEnvironment.getApplication(), viewport, events);
	long t = SystemClock.uptimeMillis();
	view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
	view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90, 100, 0));
	view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 100, 0));
	assertEquals("the steps reported for the moves", Arrays.asList(10, 10), steps);
    }

    /** A street's ring that lies wholly outside the map's view is dropped, not kept unclipped. */
    @Test
    public void aRingWhollyOutsideTheViewIsDropped()
    {
	int[][] view = {{0, 0}, {0, 100}, {100, 100}, {100, 0}};
	int[][] ring = {{200, 10}, {300, 10}, {300, 90}, {200, 90}};
	PolygonClipper clipper = new PolygonClipper(new HandlePool((short) 1024), null);
	assertNull(clipper.filterTiles(new int[] {200, 10, 300, 10, 300, 90, 200, 90}, view, ring, null));
    }

    private static ActionButton goButton(MapEngine map)
    {
	for (int i = 0; i < map.getConfig().getCount(); i++)
	{
	    if (map.getConfig().getDecorationAt(i) instanceof ActionButton)
	    {
		return (ActionButton) map.getConfig().getDecorationAt(i);
	    }
	}
	return null;
    }
}

package com.fenvovel.module.nav.movingmap;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.module.ModuleCallback;
import com.fenvovel.framework.nav.NavPromptEvent;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteSegment;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.nav.RoadInfoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Along a route: a page's Drive To to a stop 3 km away, "go" on the route choices, then GPS fixes along the
 * route the routing server gave (at 15 m/s), 400 m beside it for 800 m, and along the new route to its end.
 * The moving map shows its navigation screen, each turn gets a spoken prompt (the audio rules and their clips
 * came with the start-up SyncResource) that the speaker plays, leaving the route gets a new one from where the
 * car is, and the end is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceAlongTheRouteTest
{
    private final List<AudioBuffer[]> prompts = new Vector<>();
    private final List<Integer> outcomes = new Vector<>();
    /** The media players that played (the speaker), each once. */
    private final List<Object> heard = new Vector<>();
    private long time = System.currentTimeMillis();

    @Test
    public void guidanceSpeaksEachTurnReroutesAndArrives() throws Exception
    {
	// the speaker: a clip handed to a MediaPlayer plays for a second and is heard
	ShadowMediaPlayer.setMediaInfoProvider(source -> {
	    ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
	    clip.scheduleEventAtOffset(1, (player, shadow) -> {
		if (!heard.contains(player))
		{
		    heard.add(player);
		}
	    });
	    return clip;
	});
	ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	Activity activity = MenuDriver.toMainMenu();
	GuidanceFromRouteChoicesTest.fix();
	// the start-up sync that the login starts (StartupFlow.startSync): its answer holds the audio rules
	BaseApplication app = BaseApplication.getInstance();
	app.getServerProxyFactory().createSessionRequest(BaseApplication.getServiceLocator().createHostByAction("SyncResource"),
		app.getCommManager(), app.getDataFactory(), null).send();
	MenuDriver.idle(2000);
	MenuDriver.driveTo(3779500, -12239000, "Pier");
	GuidanceFromRouteChoicesTest.tapGo();
	assertTrue("guidance not started", GuidanceFromRouteChoicesTest.awaitGuidance());
	NavigationController engine = app.getNavigationController();
	listen(engine);
	assertNotNull("no guidance panel on the moving map", panel(activity.getWindow().getDecorView()));

	RouteResult route = engine.getTracker().getRoute();
	List<int[]> planned = points(route);
	int[] a = planned.get(0);
	int[] b = planned.get(planned.size() - 1);
	List<int[]> path = new ArrayList<>();
	for (int m = 0; m <= 600; m += 75)
	{
	    path.add(toward(a, b, m, 0));
	}
	for (int m = 50; m <= 400; m += 50)
	{
	    path.add(toward(a, b, 600, m));
	}
	for (int m = 650; m <= 1400; m += 50)
	{
	    path.add(toward(a, b, m, 400));
	}
	drive(gps, path, 0, 5);
	String[] early = guidance(activity);
	drive(gps, path, 5, 9);
	String[] later = guidance(activity);
	assertTrue("no street on the guidance panel", later[0] != null && later[0].length() > 0);
	assertTrue("no distance on the guidance panel", later[1] != null);
	assertNotEquals("the panel's distance does not change as the car drives", early[1], later[1]);
	assertTrue("the distance to the turn does not fall as the car drives toward it: " + early[1] + ", then " + later[1],
		metres(later[1]) < metres(early[1]));
	drive(gps, path, 9, path.size());
	for (long end = System.currentTimeMillis() + 30000; engine.getTracker().getRoute() == route && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(100);
	}
	RouteResult rerouted = engine.getTracker().getRoute();
	assertNotSame("no new route after leaving the route", route, rerouted);
	assertTrue("the new route does not start off the route", distance(points(rerouted).get(0), a, b) > 200);

	path.clear();
	List<int[]> next = points(rerouted);
	for (int i = 1; i < next.size(); i++)
	{
	    for (int m = 0; m < metres(next.get(i - 1), next.get(i)); m += 75)
	    {
		path.add(toward(next.get(i - 1), next.get(i), m, 0));
	    }
	}
	for (int i = 0; i < 3; i++)
	{
	    path.add(next.get(next.size() - 1));
	}
	drive(gps, path);
	for (long end = System.currentTimeMillis() + 10000; !outcomes.contains(2) && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(100);
	}
	assertTrue("the end is not reached: " + outcomes, outcomes.contains(2));
	for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(100);
	}
	assertTrue("no arrival screen", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	assertTrue("turn prompts: " + prompts.size(), prompts.size() >= rerouted.getSegmentCount());
	for (AudioBuffer[] prompt : prompts)
	{
	    assertTrue("a turn without a prompt", prompt != null && prompt.length > 0);
	}
	// the prompts' clips (the audio set that the start-up sync brought) reach the speaker
	assertTrue("turn prompts heard: " + heard.size() + " of " + prompts.size(), heard.size() >= prompts.size());
    }

    /**
     * Listens to the engine with the moving map (which stays its listener): what its turn prompts are made of
     * (as the moving map builds them) and how guidance ends.
     */
    private void listen(NavigationController engine) throws Exception
    {
	java.lang.reflect.Field field = engine.getClass().getDeclaredField("listener");
	field.setAccessible(true);
	final ModuleCallback map = (ModuleCallback) field.get(engine);
	engine.registerListener(new ModuleCallback()
	{
	    @Override
	    public void onBatchResult(int id, int status, Vector items)
	    {
		outcomes.add(status);
		map.onBatchResult(id, status, items);
	    }

	    @Override
	    public void onEvent(Event event)
	    {
		if (event instanceof NavPromptEvent)
		{
		    prompts.add(BaseApplication.getInstance().getTurnAudioBuilder().buildTurnAudio((NavPromptEvent) event));
		}
		map.onEvent(event);
	    }
	});
    }

    /** What the guidance panel shows: the street and the distance to the turn. */
    private static String[] guidance(Activity activity) throws Exception
    {
	RoadInfoView panel = (RoadInfoView) ((ComponentView) panel(activity.getWindow().getDecorView())).getComponent();
	String[] shown = new String[2];
	for (int i = 0; i < 2; i++)
	{
	    java.lang.reflect.Field field = RoadInfoView.class.getDeclaredField(i == 0 ? "nameText" : "routeText");
	    field.setAccessible(true);
	    shown[i] = (String) field.get(panel);
	}
	return shown;
    }

    /** The guidance panel's view, when it is shown with a size. */
    private static View panel(View v)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof RoadInfoView && v.isShown()
		&& v.getWidth() > 0 && v.getWidth() <= v.getRootView().getWidth())
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = panel(((ViewGroup) v).getChildAt(i));
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    /** The route's shape points {lat, lon} (degrees * 100000), first to last. */
    private static List<int[]> points(RouteResult route)
    {
	List<int[]> points = new ArrayList<>();
	for (int s = 0; s < route.getSegmentCount(); s++)
	{
	    RouteSegment segment = route.getSegment(s);
	    for (int e = 0; segment != null && e < segment.getEdgeCount(); e++)
	    {
		RouteEdge edge = segment.getEdge(e);
		for (int p = 0; edge != null && p < edge.getSize(); p++)
		{
		    points.add(new int[] {edge.getX(p), edge.getY(p)});
		}
	    }
	}
	return points;
    }

    /** The point m metres from a toward b and side metres to the right of that line. */
    private static int[] toward(int[] a, int[] b, double m, double side)
    {
	double k = Math.cos(Math.toRadians(a[0] / 1e5));
	double n = (b[0] - a[0]) * 1.1132, e = (b[1] - a[1]) * 1.1132 * k, l = Math.hypot(n, e);
	double north = (n * m - e * side) / l, east = (e * m + n * side) / l;
	return new int[] {(int) (a[0] + north / 1.1132), (int) (a[1] + east / 1.1132 / k)};
    }

    private static double metres(int[] a, int[] b)
    {
	double k = Math.cos(Math.toRadians(a[0] / 1e5));
	return Math.hypot((b[0] - a[0]) * 1.1132, (b[1] - a[1]) * 1.1132 * k);
    }

    /** The metres of a distance that the panel shows ("1.6 km", "300 m"). */
    private static double metres(String shown)
    {
	String[] number = shown.trim().split(" ");
	return Double.parseDouble(number[0].replace(",", "")) * (number[1].startsWith("km") ? 1000 : 1);
    }

    /** Metres from p to the line through a and b. */
    private static double distance(int[] p, int[] a, int[] b)
    {
	double k = Math.cos(Math.toRadians(a[0] / 1e5));
	double n = (b[0] - a[0]) * 1.1132, e = (b[1] - a[1]) * 1.1132 * k;
	double pn = (p[0] - a[0]) * 1.1132, pe = (p[1] - a[1]) * 1.1132 * k;
	return Math.abs(n * pe - e * pn) / Math.hypot(n, e);
    }

    /**
     * One fix at each point, at 15 m/s (the fix times step by the distance), one a guidance round (1.28 s) so
     * that each is seen.
     */
    private void drive(ShadowLocationManager gps, List<int[]> path) throws Exception
    {
	drive(gps, path, 0, path.size());
    }

    /** The fixes of the path's points from to to (exclusive). */
    private void drive(ShadowLocationManager gps, List<int[]> path, int from, int to) throws Exception
    {
	for (int i = from; i < to; i++)
	{
	    int[] p = path.get(Math.max(0, i - 1)), q = path.get(i);
	    Location fix = new Location(LocationManager.GPS_PROVIDER);
	    fix.setLatitude(q[0] / 1e5);
	    fix.setLongitude(q[1] / 1e5);
	    fix.setAccuracy(5);
	    fix.setSpeed(15);
	    fix.setBearing((float) ((Math.toDegrees(Math.atan2((q[1] - p[1]) * Math.cos(Math.toRadians(q[0] / 1e5)), q[0] - p[0])) + 360) % 360));
	    fix.setTime(time += Math.max(1000, (long) (metres(p, q) / 15 * 1000)));
	    gps.simulateLocation(fix);
	    MenuDriver.idle(1300);
	}
    }
}

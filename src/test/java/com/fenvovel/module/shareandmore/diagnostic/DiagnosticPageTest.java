package com.fenvovel.module.shareandmore.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import server.StandIn;

/**
 * J63 from the main menu's browser: a page's System.doAction(10010, ..., "ShowDiagnostic") opens the
 * diagnostics page (DiagnosticScreenFlow, DiagnosticTask), which lists the diagnostics once GPS fixes come in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticPageTest
{
    static Activity activity;

    @Test
    public void showDiagnosticListsTheDiagnostics() throws Exception
    {
	openDiagnostics();
	List<String> shown = texts(activity);
	for (String title : new String[] {"Phone Number", "Service Plan Code", "GPS Status", "Network Status", "Battery Level"})
	{
	    assertTrue(title + " not listed: " + shown, shown.toString().contains("<bold>" + title + "</bold>: "));
	}
	// the GPS line tells of the fixes that came in
	assertTrue(shown.toString(), shown.contains("<bold>GPS Status</bold>: 100%"));
    }

    /**
     * Main menu, then the page's doAction(10010, ..., "ShowDiagnostic"); GPS fixes come in until the
     * diagnostics page (38001) is up.
     */
    static void openDiagnostics() throws Exception
    {
	ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	gps.setLocationEnabled(true);
	gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	click(await("Accept"));
	MenuDriver.logIn(activity);
	MenuDriver.await(activity, "Show Map", 60000);
	// as the page's System.doAction(10010, [], "ShowDiagnostic") reaches the browser flow
	assertEquals(3, BrowserFlow.getInstance().handleAction(null, 10010, new TxNode(), new TxNode(), "ShowDiagnostic"));
	DiagnosticTask task = DiagnosticTask.getInstance(BaseApplication.getInstance());
	long end = System.currentTimeMillis() + 30000;
	for (int i = 0; (task.currentState != 38001 || task.get(DiagnosticKeys.keyOne) == null) && System.currentTimeMillis() < end; i++)
	{
	    if (i % 4 == 0)
	    {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.37);
		fix.setLongitude(-122.03);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		gps.simulateLocation(fix);
	    }
	    idle();
	}
	for (int i = 0; i < 20; i++) idle();
    }

    static void idle() throws InterruptedException
    {
	Thread.sleep(50);
	shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    static View await(String text) throws InterruptedException
    {
	long end = System.currentTimeMillis() + 30000;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end)
	{
	    idle();
	}
	assertNotNull("not shown: " + text + " " + texts(activity), found);
	return found;
    }

    private static void click(View v)
    {
	while (!v.isClickable() && v.getParent() instanceof View)
	{
	    v = (View) v.getParent();
	}
	v.performClick();
    }

    /** The text a view shows, read as host.Start reads it (a component's label or text). */
    private static String textOf(View v)
    {
	if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
	{
	    return ((android.widget.TextView) v).getText().toString();
	}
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
			return (String) r;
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
	if (v.getVisibility() != View.VISIBLE)
	{
	    return null;
	}
	if (text.equals(textOf(v)))
	{
	    return v;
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

    private static List<String> texts(Activity activity)
    {
	List<String> texts = new ArrayList<String>();
	collect(activity.getWindow().getDecorView(), texts);
	return texts;
    }

    private static void collect(View v, List<String> texts)
    {
	String t = v.getVisibility() == View.VISIBLE ? textOf(v) : null;
	if (t != null)
	{
	    texts.add(t);
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    collect(((ViewGroup) v).getChildAt(i), texts);
	}
    }
}

package com.fenvovel.module.nav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.sdk.impl.data.TxNode;
import com.fenvovel.framework.uilite.android.ComponentView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/**
 * Drives the app from its launcher to the servers' main menu (as FenvoVelStartTest does) for the
 * tests that go through the UI; texts are read as host.Start reads them.
 */
public final class MenuDriver
{
    private MenuDriver()
    {
    }

    /** Starts the stand-in and the app, accepts the terms and returns at the main menu ("Drive To" shown). */
    public static Activity toMainMenu() throws Exception
    {
	Activity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	tap(activity, "Accept");
	if (await(activity, "Drive To") == null)
	{
	    throw new AssertionError("main menu not shown: " + texts(activity));
	}
	return activity;
    }

    /** The stand-in that start began last (a test stops it to see the app fail). */
    public static HttpServer standIn;

    /** Starts a fresh stand-in and the app with the launch intent (its class set here); returns at the splash. */
    public static Activity start(Intent launch) throws Exception
    {
	standIn = StandIn.start(0);
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + standIn.getAddress().getPort());
	launch.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	return Robolectric.buildActivity(FenvoVel.class, launch).setup().windowFocusChanged(true).get();
    }

    /** Taps the view showing the text, awaited as await does; fails when it is not shown. */
    public static void tap(Activity activity, String text) throws InterruptedException
    {
	View v = await(activity, text);
	if (v == null)
	{
	    throw new AssertionError("not shown: " + text + " in " + texts(activity));
	}
	tap(v);
    }

    public static void tap(View v)
    {
	while (!v.isClickable() && v.getParent() instanceof View)
	{
	    v = (View) v.getParent();
	}
	v.performClick();
    }

    /**
     * Taps the entry shown with the given text until a text starting with the expected one shows (a tap made
     * before the page is ready is dropped); returns that view, null at the deadline.
     */
    public static View tapUntil(Activity activity, String entry, String expected) throws InterruptedException
    {
	long end = System.currentTimeMillis() + 30000;
	while (System.currentTimeMillis() < end)
	{
	    View v = find(activity, entry);
	    if (v != null)
	    {
		tap(v);
	    }
	    for (long until = System.currentTimeMillis() + 3000; System.currentTimeMillis() < until; )
	    {
		View found = find(activity, expected);
		if (found != null)
		{
		    return found;
		}
		idle(50);
	    }
	}
	return null;
    }

    /**
     * Runs the app's threads and the main looper until a text shown on the screen, or else in a dialog over it,
     * starts with the given one (null at the deadline).
     */
    public static View await(Activity activity, String text) throws InterruptedException
    {
	return await(activity, text, 30000);
    }

    public static View await(Activity activity, String text, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found;
	while ((found = find(activity, text)) == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	return found;
    }

    public static void idle(long ms) throws InterruptedException
    {
	Thread.sleep(ms);
	shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The text a view shows: a TextView's, else its component's label or text. */
    public static CharSequence textOf(View v)
    {
	// a TextView whose look-and-feel draws the component's text keeps its own text empty
	if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !(v instanceof ComponentView)))
	{
	    return ((TextView) v).getText();
	}
	CharSequence t = v instanceof ComponentView ? textOfComponent(((ComponentView) v).getComponent()) : null;
	return t != null ? t : v.getContentDescription();
    }

    /** A uilite component's label or text, as host.Start reads it; null when it has none. */
    public static String textOfComponent(Object c)
    {
	for (String name : new String[] {"getLabel", "getText"})
	{
	    try
	    {
		Object r = c == null ? null : c.getClass().getMethod(name).invoke(c);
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
	return null;
    }

    /** The window of the dialog shown last, while it shows; else null. */
    private static View dialog()
    {
	Dialog d = ShadowDialog.getLatestDialog();
	return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    private static View find(Activity activity, String text)
    {
	View found = find(activity.getWindow().getDecorView(), text);
	return found != null || dialog() == null ? found : find(dialog(), text);
    }

    private static View find(View v, String text)
    {
	if (v.getVisibility() != View.VISIBLE)
	{
	    return null;
	}
	CharSequence t = textOf(v);
	if (t != null && t.toString().trim().toLowerCase().startsWith(text.toLowerCase()))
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

    /** The texts the screen shows, in view order, then those of a dialog shown over it. */
    public static List<String> texts(Activity activity)
    {
	List<String> texts = new ArrayList<String>();
	collect(activity.getWindow().getDecorView(), texts);
	if (dialog() != null)
	{
	    collect(dialog(), texts);
	}
	return texts;
    }

    private static void collect(View v, List<String> texts)
    {
	CharSequence t = v.getVisibility() == View.VISIBLE ? textOf(v) : null;
	if (t != null && t.length() > 0)
	{
	    texts.add(t.toString());
	}
	for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    collect(((ViewGroup) v).getChildAt(i), texts);
	}
    }

    /**
     * A page's Drive To with a start stop (doAction 9001, buffer 0 = destination and start stop), as the
     * route summary tests start.
     */
    public static void driveToFromStart()
    {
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

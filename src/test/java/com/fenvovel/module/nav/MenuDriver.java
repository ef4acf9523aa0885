package com.fenvovel.module.nav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.uilite.android.ComponentView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * Drives the app from its launcher to the servers' main menu (as FenvoVelStartTest does) for the
 * navigation jobs' tests; texts are read as host.Start reads them.
 */
public final class MenuDriver
{
    private MenuDriver()
    {
    }

    /** Starts the stand-in and the app, accepts the terms and returns at the main menu ("Drive To" shown). */
    public static Activity toMainMenu() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	tap(await(activity, "Accept"));
	if (await(activity, "Drive To") == null)
	{
	    throw new AssertionError("main menu not shown: " + texts(activity));
	}
	return activity;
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
	    View v = find(activity.getWindow().getDecorView(), entry);
	    if (v != null)
	    {
		tap(v);
	    }
	    for (long until = System.currentTimeMillis() + 3000; System.currentTimeMillis() < until; )
	    {
		View found = find(activity.getWindow().getDecorView(), expected);
		if (found != null)
		{
		    return found;
		}
		idle(50);
	    }
	}
	return null;
    }

    /** Runs the app's threads and the main looper until a shown text starts with the given one (null at the deadline). */
    public static View await(Activity activity, String text) throws InterruptedException
    {
	return await(activity, text, 30000);
    }

    public static View await(Activity activity, String text, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end)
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
    private static CharSequence textOf(View v)
    {
	if (v instanceof TextView)
	{
	    return ((TextView) v).getText();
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
	return v.getContentDescription();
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

    public static List<String> texts(Activity activity)
    {
	List<String> texts = new ArrayList<String>();
	collect(activity.getWindow().getDecorView(), texts);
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
}

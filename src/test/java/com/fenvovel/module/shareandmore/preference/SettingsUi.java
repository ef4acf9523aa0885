package com.fenvovel.module.shareandmore.preference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.framework.uilite.android.ComponentView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/**
 * The settings tests' way in through the app's own start (as FenvoVelStartTest): the launcher activity on the
 * servers' stand-in; texts are read as host.Start reads them.
 */
public final class SettingsUi
{
    public final Activity activity;

    private SettingsUi(Activity activity)
    {
	this.activity = activity;
    }

    /** Starts the app on a fresh stand-in (the splash is showing when this returns). */
    public static SettingsUi start() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	return new SettingsUi(Robolectric.buildActivity(FenvoVel.class, launch).setup().get());
    }

    /** Starts the app, accepts the terms and returns at the main menu. */
    public static SettingsUi atMainMenu() throws Exception
    {
	SettingsUi ui = start();
	ui.tap("Accept");
	ui.await("Drive To", 30000);
	return ui;
    }

    /** Taps the shown text (the nearest clickable view holding it); fails when it is not shown. */
    public void tap(String text) throws InterruptedException
    {
	View v = await(text, 30000);
	if (v == null)
	{
	    throw new AssertionError("not shown: " + text + " in " + texts());
	}
	while (!v.isClickable() && v.getParent() instanceof View)
	{
	    v = (View) v.getParent();
	}
	v.performClick();
    }

    /** Runs the app's threads and the main looper until a view shows the text (null at the deadline). */
    public View await(String text, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), text)) == null
		&& (dialog() == null || (found = find(dialog(), text)) == null) && System.currentTimeMillis() < end)
	{
	    idle();
	}
	return found;
    }

    /**
     * Copies what this JVM prints from now on (the stand-in runs in it and prints the logs, feedback and
     * preferences it receives); the returned text grows as it prints.
     */
    public static StringBuffer captureOutput()
    {
	final StringBuffer seen = new StringBuffer();
	final PrintStream out = System.out;
	System.setOut(new PrintStream(new OutputStream()
	{
	    @Override
	    public void write(int c)
	    {
		out.write(c);
		seen.append((char) c);
	    }
	}, true));
	return seen;
    }

    /** Waits until the stand-in has printed a line that starts with the prefix; returns that line or null. */
    public static String awaitLine(StringBuffer seen, String prefix, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	do
	{
	    int at = seen.indexOf(prefix);
	    int eol = at < 0 ? -1 : seen.indexOf("\n", at);
	    if (eol > 0)
	    {
		return seen.substring(at, eol).trim();
	    }
	    idle();
	}
	while (System.currentTimeMillis() < end);
	return null;
    }

    /** Runs the app's threads and the main looper for a moment. */
    public static void idle() throws InterruptedException
    {
	Thread.sleep(50);
	shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /** The text field in the same row as the label (a label, then its field). */
    public EditText fieldAfter(String label)
    {
	return fieldAfter(activity.getWindow().getDecorView(), label);
    }

    private static EditText fieldAfter(View v, String label)
    {
	if (v instanceof ViewGroup)
	{
	    ViewGroup g = (ViewGroup) v;
	    for (int i = 0; i < g.getChildCount(); i++)
	    {
		CharSequence t = textOf(g.getChildAt(i));
		if (t != null && label.equals(t.toString().trim()))
		{
		    return first(g, EditText.class);
		}
		EditText found = fieldAfter(g.getChildAt(i), label);
		if (found != null)
		{
		    return found;
		}
	    }
	}
	return null;
    }

    /** The first view of the type, depth first. */
    public static <T extends View> T first(View v, Class<T> type)
    {
	if (type.isInstance(v))
	{
	    return type.cast(v);
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    T found = first(((ViewGroup) v).getChildAt(i), type);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    /** The texts the screen shows, in view order, then those of a dialog shown over it. */
    public List<String> texts()
    {
	List<String> texts = new ArrayList<String>();
	collect(activity.getWindow().getDecorView(), texts);
	if (dialog() != null)
	{
	    collect(dialog(), texts);
	}
	return texts;
    }

    /** The window of the dialog shown last, while it shows; else null. */
    private static View dialog()
    {
	Dialog d = ShadowDialog.getLatestDialog();
	return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    public static CharSequence textOf(View v)
    {
	// a TextView whose look-and-feel draws the component's text keeps its own text empty
	if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !(v instanceof ComponentView)))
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
	if (t != null && t.toString().trim().equalsIgnoreCase(text))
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

    private static void collect(View v, List<String> texts)
    {
	CharSequence t = v.getVisibility() == View.VISIBLE ? textOf(v) : null;
	if (t != null && t.length() > 0)
	{
	    texts.add(t.toString());
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    collect(((ViewGroup) v).getChildAt(i), texts);
	}
    }
}

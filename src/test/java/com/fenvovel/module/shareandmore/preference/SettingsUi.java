package com.fenvovel.module.shareandmore.preference;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvovel.module.nav.MenuDriver;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * What the settings tests need beyond MenuDriver: the stand-in's printed lines, and the text fields of a form.
 */
public final class SettingsUi
{
    private SettingsUi()
    {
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
	    MenuDriver.idle(50);
	}
	while (System.currentTimeMillis() < end);
	return null;
    }

    /** The text field in the same row as the label (a label, then its field). */
    public static EditText fieldAfter(Activity activity, String label)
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
		CharSequence t = MenuDriver.textOf(g.getChildAt(i));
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
}

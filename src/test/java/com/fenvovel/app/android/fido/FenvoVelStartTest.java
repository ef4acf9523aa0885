package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovel.framework.uilite.android.ComponentView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * J01/J03 through the app's own start: the launcher activity is built as Android builds it, the terms
 * screen (J03) comes up after the splash (J01), Accept is tapped, and the app goes on to the server-driven
 * main menu (J08), whose entries only the servers' stand-in's entry page (login_startup_service/touch/startup.do)
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FenvoVelStartTest
{
    @Test
    public void termsAcceptedLeadToTheServersMainMenu() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();

	View accept = await(activity, "Accept");
	assertNotNull("terms screen (J03) not shown: " + texts(activity), accept);
	assertTrue(texts(activity).contains("Terms of use"));
	while (!accept.isClickable() && accept.getParent() instanceof View)
	{
	    accept = (View) accept.getParent();
	}
	accept.performClick();

	assertNotNull("main menu (J08) not shown after Accept: " + texts(activity), await(activity, "Drive To"));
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

    /** The text a view shows, read as host.Start reads it: a TextView's, else its component's label or text. */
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

    private static List<String> texts(Activity activity)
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
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    collect(((ViewGroup) v).getChildAt(i), texts);
	}
    }
}

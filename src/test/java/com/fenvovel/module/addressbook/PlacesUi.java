package com.fenvovel.module.addressbook;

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
 * The saved-places tests' way in through the app's own start (as FenvoVelStartTest): the launcher activity on
 * the servers' stand-in, Accept on the terms screen, then the main menu's entries. Texts are read as host.Start
 * reads them.
 */
public final class PlacesUi
{
    public final Activity activity;

    private PlacesUi(Activity activity)
    {
	this.activity = activity;
    }

    /** Starts the app on a fresh stand-in and accepts the terms; returns at the main menu. */
    public static PlacesUi atMainMenu() throws Exception
    {
	PlacesUi ui = accepted(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	ui.await("Drive To", 30000);
	return ui;
    }

    /** Starts the app with the launch intent (its class set here) on a fresh stand-in and accepts the terms. */
    public static PlacesUi accepted(Intent launch) throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	launch.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	PlacesUi ui = new PlacesUi(Robolectric.buildActivity(FenvoVel.class, launch).setup().get());
	ui.tap("Accept");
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
	while ((found = find(activity.getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end)
	{
	    idle();
	}
	return found;
    }

    /** Runs the app's threads and the main looper until a shown text starts with the prefix (null at the deadline). */
    public String awaitStartingWith(String prefix, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	do
	{
	    for (String t : texts())
	    {
		if (t.startsWith(prefix))
		{
		    return t;
		}
	    }
	    idle();
	}
	while (System.currentTimeMillis() < end);
	return null;
    }

    /** Runs the app's threads and the main looper until a shown view is of the type (null at the deadline). */
    public <T extends View> T await(Class<T> type, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), type, -1)) == null && System.currentTimeMillis() < end)
	{
	    idle();
	}
	return type.cast(found);
    }

    /** Taps the shown view whose component has the id (a screen's button or command id). */
    public void tapComponent(int id) throws InterruptedException
    {
	View v = find(activity.getWindow().getDecorView(), ComponentView.class, id);
	if (v == null)
	{
	    throw new AssertionError("no component " + id + " in " + texts());
	}
	v.performClick();
    }

    private static View find(View v, Class<?> type, int id)
    {
	if (v.getVisibility() != View.VISIBLE)
	{
	    return null;
	}
	if (type.isInstance(v) && (id < 0 || ((ComponentView) v).getComponent() != null
		&& ((com.fenvovel.framework.uilite.Component) ((ComponentView) v).getComponent()).getId() == id))
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = find(((ViewGroup) v).getChildAt(i), type, id);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    /** Runs the app's threads and the main looper for a moment. */
    public static void idle() throws InterruptedException
    {
	Thread.sleep(50);
	shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /**
     * The texts of the screen the app shows now, read from its model (the flows' current screen, header and body
     * components) rather than from the Android views.
     */
    public static List<String> screenTexts()
    {
	List<String> texts = new ArrayList<String>();
	Object screen = com.fenvovel.flow.BaseFlow.uiManager.current();
	if (screen instanceof com.fenvovel.framework.uilite.Model)
	{
	    collect(((com.fenvovel.framework.uilite.Model) screen).getRoot(), texts);
	    collect(((com.fenvovel.framework.uilite.Model) screen).getCurrent(), texts);
	}
	return texts;
    }

    private static void collect(com.fenvovel.framework.uilite.Component c, List<String> texts)
    {
	CharSequence t = c == null ? null : textOfComponent(c);
	if (t != null && t.length() > 0)
	{
	    texts.add(t.toString());
	}
	if (c instanceof com.fenvovel.framework.uilite.Container)
	{
	    com.fenvovel.framework.uilite.Container box = (com.fenvovel.framework.uilite.Container) c;
	    for (int i = 0; i < box.getChildCount2(); i++)
	    {
		collect(box.getChild(i), texts);
	    }
	}
    }

    public List<String> texts()
    {
	List<String> texts = new ArrayList<String>();
	collect(activity.getWindow().getDecorView(), texts);
	return texts;
    }

    private static CharSequence textOf(View v)
    {
	if (v instanceof TextView)
	{
	    return ((TextView) v).getText();
	}
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() != null)
	{
	    CharSequence t = textOfComponent(((ComponentView) v).getComponent());
	    if (t != null)
	    {
		return t;
	    }
	}
	return v.getContentDescription();
    }

    /** A component's label or text, as host.Start reads it; null when it has none. */
    private static CharSequence textOfComponent(Object c)
    {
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
	return null;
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

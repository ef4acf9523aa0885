package com.fenvovel.module.addressbook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.module.nav.MenuDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * What the saved-places tests need beyond MenuDriver: views found by type or by their component's id, and the
 * texts of the screen read from its model.
 */
public final class PlacesUi
{
    public final Activity activity;

    private PlacesUi(Activity activity)
    {
	this.activity = activity;
    }

    // The first form of this driver, kept for AddressBackToPageTest (added meanwhile): MenuDriver does the work.

    public static PlacesUi atMainMenu() throws Exception
    {
	return new PlacesUi(MenuDriver.toMainMenu());
    }

    public void tap(String text) throws InterruptedException
    {
	MenuDriver.tap(activity, text);
    }

    public View await(String text, long millis) throws InterruptedException
    {
	return MenuDriver.await(activity, text, millis);
    }

    /** The shown text starting with the prefix, awaited as MenuDriver.await does (null at the deadline). */
    public String awaitStartingWith(String prefix, long millis) throws InterruptedException
    {
	View v = MenuDriver.await(activity, prefix, millis);
	return v == null ? null : MenuDriver.textOf(v).toString();
    }

    public List<String> texts()
    {
	return MenuDriver.texts(activity);
    }

    public static void idle() throws InterruptedException
    {
	MenuDriver.idle(50);
    }

    /** Runs the app's threads and the main looper until a shown view is of the type (null at the deadline). */
    public static <T extends View> T await(Activity activity, Class<T> type, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), type, -1)) == null && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	return type.cast(found);
    }

    /** Taps the shown view whose component has the id (a screen's button or command id). */
    public static void tapComponent(Activity activity, int id)
    {
	View v = find(activity.getWindow().getDecorView(), ComponentView.class, id);
	if (v == null)
	{
	    throw new AssertionError("no component " + id + " in " + MenuDriver.texts(activity));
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
	String t = MenuDriver.textOfComponent(c);
	if (t != null)
	{
	    texts.add(t);
	}
	if (c instanceof com.fenvovel.framework.uilite.Container)
	{
	    com.fenvovel.framework.uilite.Container box = (com.fenvovel.framework.uilite.Container) c;
	    for (int i = 0; i < box.countChildren(); i++)
	    {
		collect(box.getChild(i), texts);
	    }
	}
    }
}

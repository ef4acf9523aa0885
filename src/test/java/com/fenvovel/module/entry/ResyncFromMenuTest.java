package com.fenvovel.module.entry;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.fido.FenvoVel;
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
 * J06 from the main menu: "Resync" (redirect SyncResource -> BrowserModule 109037 -> -2147474606 -> 109020 ->
 * -2147474629 -> EntryManager.showPrimary -> EntryFlow 211001) shows the connecting screen -2147472642 (J05's
 * "Connecting" with its progress slider), re-syncs (step 1 FetchAllStops + SyncPreference, step 2 Startup +
 * SyncResource), and onDataLoaded's FlagUpdateTask posts 111004: EntryFlow -2147472643 clears the browser's
 * pending pages and tells it 201103, which brings the main menu back. The user is logged in: the PTN and PIN a
 * login page stores (BrowserScriptApi USER_INFO_STORE) are stored first, as the sync's step 1 needs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResyncFromMenuTest
{
    @Test
    public void resyncShowsConnectingThenTheMenuAgain() throws Exception
    {
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	Activity activity = Robolectric.buildActivity(FenvoVel.class, launch).setup().get();
	tap(await(activity, "Accept"));
	View resync = await(activity, "Resync");
	assertNotNull("main menu not shown: " + texts(activity), resync);
	BaseApplication.getInstance().getServerProxy().putValue((byte) 0, (byte) 0, "4155550100");
	BaseApplication.getInstance().getServerProxy().putValue((byte) 0, (byte) 1, "1234");
	tap(resync);
	assertNotNull("connecting screen not shown: " + texts(activity), await(activity, "Connecting"));
	assertNotNull("main menu not back after the re-sync: " + texts(activity), await(activity, "Drive To", 60000));
    }

    private static void tap(View v)
    {
	while (!v.isClickable() && v.getParent() instanceof View)
	{
	    v = (View) v.getParent();
	}
	v.performClick();
    }

    /** Runs the app's threads and the main looper until a view shows the text (null at the deadline). */
    private static View await(Activity activity, String text) throws InterruptedException
    {
	return await(activity, text, 30000);
    }

    private static View await(Activity activity, String text, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found;
	while ((found = find(activity.getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end)
	{
	    Thread.sleep(50);
	    shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
	}
	return found;
    }

    /** A view's text as host.Start reads it: its component's label or text. */
    private static String textOf(View v)
    {
	if (v.getVisibility() == View.VISIBLE && v instanceof ComponentView && ((ComponentView) v).getComponent() != null)
	{
	    Object c = ((ComponentView) v).getComponent();
	    for (String name : new String[] {"getLabel", "getText"})
	    {
		try
		{
		    Object r = c.getClass().getMethod(name).invoke(c);
		    if (r instanceof String && ((String) r).length() > 0)
		    {
			return ((String) r).trim();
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
	List<View> all = new ArrayList<View>();
	views(v, all);
	for (View each : all)
	{
	    if (text.equalsIgnoreCase(textOf(each)))
	    {
		return each;
	    }
	}
	return null;
    }

    private static List<String> texts(Activity activity)
    {
	List<View> all = new ArrayList<View>();
	views(activity.getWindow().getDecorView(), all);
	List<String> texts = new ArrayList<String>();
	for (View each : all)
	{
	    if (textOf(each) != null)
	    {
		texts.add(textOf(each));
	    }
	}
	return texts;
    }

    private static void views(View v, List<View> all)
    {
	if (v.getVisibility() == View.VISIBLE)
	{
	    all.add(v);
	    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	    {
		views(((ViewGroup) v).getChildAt(i), all);
	    }
	}
    }
}

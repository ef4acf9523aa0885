package com.fenvovel.module.entry.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.fenvovel.app.android.fido.ExitTriggerTest.NoExit;
import com.fenvovel.app.android.fido.PluginHandlerActivity;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntentRouterTest
{
    /** The contacts app's stand-in: one postal address row in the columns asked for. */
    public static class Contacts extends ContentProvider
    {
	@Override
	public boolean onCreate()
	{
	    return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order)
	{
	    MatrixCursor rows = new MatrixCursor(columns);
	    rows.addRow(new Object[] {"1", "1 Main St", "Springfield", "IL", "62701", null});
	    return rows;
	}

	@Override
	public String getType(Uri uri)
	{
	    return "vnd.android.cursor.item/postal-address_v2";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
	    return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] args)
	{
	    return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args)
	{
	    return 0;
	}
    }

    @Test
    public void viewMapChosenForAContactAddressRelaunchesTheAppWithThatAddress()
    {
	Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.android.contacts/data/7"),
		"vnd.android.cursor.item/postal-address_v2");
	PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
	assertEquals(PluginHandlerActivity.class.getName(), pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

	Activity chooser = Robolectric.buildActivity(PluginHandlerActivity.class, view).setup().get();
	ViewGroup content = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
	RadioGroup options = (RadioGroup) content.getChildAt(1);
	options.check(2); // View Map
	View go = content.getChildAt(2);
	assertTrue(go instanceof Button);
	SecurityManager before = System.getSecurityManager();
	System.setSecurityManager(new NoExit());
	try
	{
	    go.performClick();
	    fail("the plugin launch goes on past its exit");
	}
	catch (SecurityException exit)
	{
	    assertEquals("exit 0", exit.getMessage());
	}
	finally
	{
	    System.setSecurityManager(before);
	}

	Intent relaunch = shadowOf(chooser).getNextStartedActivity();
	assertEquals("com.fenvovel.intent.action.VIEW_MAP", relaunch.getAction());
	assertEquals("com.fenvovel.app.android.fido.FenvoVel", pm.resolveActivity(relaunch, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	HashMap data = (HashMap) relaunch.getSerializableExtra("com.fenvovel.plugin.data");
	assertEquals("MAP", data.get("selected_menu_item"));
	Vector addresses = (Vector) data.get("one_box_address");
	assertEquals("1 Main St, Springfield, IL 62701", addresses.elementAt(0));
	assertEquals(1, addresses.size());
    }

    @Test
    public void geoLinkOpensTheChooserForItsPlace()
    {
	Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:37.7955,-122.3937?q=Ferry+Building")).addCategory(Intent.CATEGORY_BROWSABLE);
	PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
	assertEquals(PluginHandlerActivity.class.getName(), pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

	Activity chooser = Robolectric.buildActivity(PluginHandlerActivity.class, view).setup().get();
	ViewGroup content = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
	String prompt = ((android.widget.TextView) content.getChildAt(0)).getText().toString();
	assertTrue(prompt, prompt.endsWith("\"Ferry Building\""));
	SecurityManager before = System.getSecurityManager();
	System.setSecurityManager(new NoExit());
	try
	{
	    content.getChildAt(2).performClick(); // Drive To, preselected
	    fail("the plugin launch goes on past its exit");
	}
	catch (SecurityException exit)
	{
	    assertEquals("exit 0", exit.getMessage());
	}
	finally
	{
	    System.setSecurityManager(before);
	}
	Intent relaunch = shadowOf(chooser).getNextStartedActivity();
	assertEquals("com.fenvovel.intent.action.DRIVE_TO", relaunch.getAction());
	assertEquals("Ferry Building", ((Vector) data(relaunch).get("one_box_address")).elementAt(0));
    }

    @Test
    public void browserDirectionsLinkWithoutDestinationOpensTheChooserForItsQuery()
    {
	Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=browserDirections&q=1+Main+St")).addCategory(Intent.CATEGORY_BROWSABLE);
	Activity chooser = Robolectric.buildActivity(PluginHandlerActivity.class, view).setup().get();
	ViewGroup content = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
	String prompt = ((android.widget.TextView) content.getChildAt(0)).getText().toString();
	assertTrue(prompt, prompt.endsWith("\"1 Main St\""));
    }

    /** Opens the link as another app would and returns the intent the router relaunches the app with. */
    private static Intent route(String link)
    {
	Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
	PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
	assertEquals(link, PluginHandlerActivity.class.getName(), pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	ActivityController<PluginHandlerActivity> router = Robolectric.buildActivity(PluginHandlerActivity.class, view);
	SecurityManager before = System.getSecurityManager();
	System.setSecurityManager(new NoExit());
	try
	{
	    router.setup();
	    fail(link + ": no launch, or the launch goes on past its exit");
	}
	catch (SecurityException exit)
	{
	    assertEquals("exit 0", exit.getMessage());
	}
	finally
	{
	    System.setSecurityManager(before);
	}
	Intent relaunch = shadowOf(router.get()).getNextStartedActivity();
	assertEquals("com.fenvovel.app.android.fido.FenvoVel", pm.resolveActivity(relaunch, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	return relaunch;
    }

    private static HashMap data(Intent relaunch)
    {
	return (HashMap) relaunch.getSerializableExtra("com.fenvovel.plugin.data");
    }

    @Test
    public void linksNamingAPlaceOpenTheAppStraightInTheModeTheyAskFor()
    {
	// Navigation to bare coordinates: degrees become the app's 1e-5 degree integers.
	Intent nav = route("google.navigation:ll=37.5,-122.25");
	assertEquals("com.fenvovel.intent.action.DRIVE_TO", nav.getAction());
	assertEquals("DriveTo", data(nav).get("selected_menu_item"));
	assertEquals("3750000,-12225000", ((Vector) data(nav).get("one_box_address")).elementAt(0));

	// A maps link for directions drives to its destination.
	Intent maps = route("http://maps.google.com/maps?saddr=Home&daddr=1+Main+St,+Springfield");
	assertEquals("com.fenvovel.intent.action.DRIVE_TO", maps.getAction());
	assertEquals("1 Main St, Springfield", ((Vector) data(maps).get("one_box_address")).elementAt(0));

	// Own links: directions keep origin then destination; a search carries its term.
	Intent directions = route("fenvovel://directions?addr1=Home&addr2=Work");
	assertEquals("getDirections", data(directions).get("selected_menu_item"));
	assertEquals(new Vector(java.util.Arrays.asList("Home", "Work")), data(directions).get("one_box_address"));
	Intent search = route("fenvovel://search?addr=Springfield&term=coffee");
	assertEquals("com.fenvovel.intent.action.BIZ_FIND", search.getAction());
	assertEquals("coffee", data(search).get("search_item"));
	assertEquals("Springfield", ((Vector) data(search).get("one_box_address")).elementAt(0));
    }
}

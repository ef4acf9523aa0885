package com.fenvovel.module.ac.nativecontact.android;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.textOf;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the main menu: "From Contacts" (redirect SelectAddressFromContact) opens the phone's contact picker
 * (ACTION_PICK, request 2 = addresses); the user picks a contact with one postal address, and the page gets the
 * contact with that address as a stop (the stand-in's answer page shows what it got); a picker closed with no pick
 * afterwards answers "Back" alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactAddressPickTest
{
    /**
     * The phone's contacts: 7 "Ann Lee" with one home address, 8 "Bob Stone" with a home and a work address, 9 "Cy
     * Park" with none.
     */
    public static class Contacts extends ContentProvider
    {
	@Override
	public boolean onCreate()
	{
	    return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
	{
	    MatrixCursor c = new MatrixCursor(projection);
	    if (uri.toString().startsWith(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI.toString()))
	    {
		if (selection.endsWith(" 7"))
		{
		    c.addRow(new Object[] {"12 Oak Ave\nSpringfield", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME});
		}
		else if (selection.endsWith(" 8"))
		{
		    c.addRow(new Object[] {"3 Elm St\nOakland", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME});
		    c.addRow(new Object[] {"1 Market St\nSan Francisco", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK});
		}
	    }
	    else
	    {
		String id = uri.getLastPathSegment();
		c.addRow(new Object[] {id, id.equals("7") ? "Ann Lee" : id.equals("8") ? "Bob Stone" : "Cy Park"});
	    }
	    return c;
	}

	@Override
	public String getType(Uri uri)
	{
	    return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
	    return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
	    return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
	    return 0;
	}
    }

    @Test
    public void pickedAddressGoesBackToThePage() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	ShadowActivity.IntentForResult pick = picker(activity);
	assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
	assertEquals(2, pick.requestCode);
	shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
		new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

	// the page's answer, posted back to the stand-in, which shows what it got
	View result = await(activity, "result: ", 30000);
	assertNotNull("the page got no answer: " + texts(activity), result);
	String got = textOf(result).toString();
	assertTrue(got, got.contains("Ann Lee") && got.contains("12 Oak Ave Springfield"));

	// a contact with two addresses: the address list (its title, each address with its type); the one tapped goes back
	pick = picker(activity);
	shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
		new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
	assertNotNull("no list title: " + texts(activity), await(activity, "Select an address"));
	assertNotNull("no home row: " + texts(activity), await(activity, "Home: 3 Elm St Oakland"));
	tap(activity, "Work: 1 Market St San Francisco");
	result = await(activity, "result: Bob Stone", 30000);
	assertNotNull("the page got no answer: " + texts(activity), result);
	got = textOf(result).toString();
	assertTrue(got, got.contains("1 Market St San Francisco") && !got.contains("Elm"));

	// a contact with no address: the message says so
	pick = picker(activity);
	shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
		new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "9")));
	assertNotNull("no message: " + texts(activity), await(activity, "This contact has no address."));
	tap(activity, "OK");

	// picked again and closed with no pick: the page gets "Back" alone, not the earlier pick
	pick = picker(activity);
	shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
	result = await(activity, "result: Back", 30000);
	assertNotNull("the page got no Back: " + texts(activity), result);
	assertEquals("result: Back", textOf(result).toString());
    }

    /** Taps "From Contacts" and returns the contact picker that it starts. */
    private static ShadowActivity.IntentForResult picker(Activity activity) throws InterruptedException
    {
	tap(activity, "From Contacts");
	ShadowActivity.IntentForResult pick = null;
	long end = System.currentTimeMillis() + 30000;
	while ((pick = shadowOf(activity).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertNotNull("no contact picker started", pick);
	return pick;
    }
}

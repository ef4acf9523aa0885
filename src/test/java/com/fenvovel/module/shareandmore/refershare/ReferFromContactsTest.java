package com.fenvovel.module.shareandmore.refershare;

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

import com.fenvovel.module.addressbook.PlacesUi;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.inner.FocusableActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the main menu: "Refer a Friend" (redirect SelectContact) opens the refer/share screen (ReferShareFlow 32002); the user
 * taps the add row, picks a contact from the phone book (ACTION_PICK, request 1 = phones) and one of its numbers, sees
 * it listed (the rows, the person and the submit button shown with their texts) and submits; the page gets the
 * contact list back (200020) with the number cut to its last ten digits (the stand-in shows what the page got).
 */
@RunWith(RobolectricTestRunner.class)
public class ReferFromContactsTest
{
    /** The phone's contacts: contact 7, "Ann Lee", with a mobile and a home number. */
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
	    if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()))
	    {
		c.addRow(new Object[] {"+14085551234", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
		c.addRow(new Object[] {"206-555-0100", ContactsContract.CommonDataKinds.Phone.TYPE_HOME});
	    }
	    else
	    {
		c.addRow(new Object[] {"7", "Ann Lee"});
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
    public void pickedContactGoesBackToThePage() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	tap(activity, "Refer a Friend");

	FocusableActionView add = PlacesUi.await(activity, FocusableActionView.class, 30000);
	assertNotNull("no refer/share screen", add);
	add.performClick();
	ShadowActivity.IntentForResult pick = null;
	long end = System.currentTimeMillis() + 30000;
	while ((pick = shadowOf(activity).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertNotNull("no contact picker started", pick);
	assertEquals(1, pick.requestCode);
	shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
		new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
	// the number list: its title, each number with its type; the mobile one is tapped
	assertNotNull("no list title: " + texts(activity), await(activity, "Contacts"));
	assertNotNull("no home number: " + texts(activity), await(activity, "Home: (206) 555-0100"));
	tap(activity, "Mobile: ");

	end = System.currentTimeMillis() + 30000;
	while (!listed(PlacesUi.screenTexts()) && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertTrue("contact not listed: " + PlacesUi.screenTexts(), listed(PlacesUi.screenTexts()));
	// the rows, the person and the submit button are shown with their texts, within the window
	for (String text : new String[] {"Add from contacts", "Enter phone numbers", "<bold>Ann Lee", "Send"})
	{
	    View v = await(activity, text);
	    assertNotNull(text + " not shown: " + texts(activity), v);
	    int[] at = new int[2];
	    v.getLocationInWindow(at);
	    assertTrue(text + " below the window at " + at[1], at[1] + v.getHeight() <= activity.getWindow().getDecorView().getHeight());
	}
	// the list is as tall as its rows (setPreferredHeight), not as wide: the person's row lies across the screen
	View person = await(activity, "<bold>Ann Lee");
	assertTrue("the person's row is " + person.getWidth() + " px wide", person.getWidth() > activity.getWindow().getDecorView().getWidth() / 2);
	PlacesUi.tapComponent(activity, 1);

	// the page's answer (200020), posted back to the stand-in, which shows what it got: the contact, its number cut
	// to the last ten digits
	View result = await(activity, "result: ", 30000);
	assertNotNull("the page got no answer: " + texts(activity), result);
	String got = textOf(result).toString();
	assertTrue(got, got.contains("Ann Lee") && got.contains("4085551234") && !got.contains("+1408"));
    }

    private static boolean listed(java.util.List<String> texts)
    {
	for (String t : texts)
	{
	    if (t.contains("Ann Lee"))
	    {
		return true;
	    }
	}
	return false;
    }
}

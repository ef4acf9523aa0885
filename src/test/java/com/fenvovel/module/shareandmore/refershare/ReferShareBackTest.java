package com.fenvovel.module.shareandmore.refershare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenvovel.module.addressbook.PlacesUi;
import com.fenvovel.ui.uilite.android.inner.FocusableActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * J33 from the main menu: "Refer a Friend" (redirect SelectContact) opens the refer/share screen (ReferShareFlow
 * 32002); its add row opens the phone book for a number (NativeContact 204001, ACTION_PICK request 1); the user
 * comes back without a pick, then leaves with Back, and the page is answered (200020) with the label "Back" and no
 * contacts (the stand-in's answer page shows what it got).
 */
@RunWith(RobolectricTestRunner.class)
public class ReferShareBackTest
{
    @Test
    public void leavingTheScreenAnswersThePage() throws Exception
    {
	PlacesUi ui = PlacesUi.atMainMenu();
	ui.tap("Refer a Friend");
	FocusableActionView add = ui.await(FocusableActionView.class, 30000);
	assertNotNull("no refer/share screen", add);

	// the add row opens the phone book for a number (request 1); the user comes back without a pick
	add.performClick();
	ShadowActivity.IntentForResult pick = null;
	long end = System.currentTimeMillis() + 30000;
	while ((pick = shadowOf(ui.activity).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end)
	{
	    PlacesUi.idle();
	}
	assertNotNull("no contact picker started", pick);
	assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
	assertEquals(1, pick.requestCode);
	shadowOf(ui.activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
	assertNotNull("not back on the refer/share screen", ui.await(FocusableActionView.class, 30000));

	ui.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	ui.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	// the page's answer, posted back to the stand-in, which shows what it got
	String got = ui.awaitStartingWith("result: ", 30000);
	assertEquals("the page's answer: " + ui.texts(), "result: Back", got);
    }
}

package com.fenvovel.module.feedback.android;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The options menu's Feedback (soft key 987654321) sends the common feedback code (6) from a native page, the
 * map (UiFlow), and from the server's pages only for the account types of AccountInfo.isRestricted
 * (BrowserFlow.tryBackNavigation), which the stand-in's unpaid account is not. It
 * opens the text feedback page (FeedbackAndroidFlow, FeedbackAndroidScreen 13001); the text typed and submitted
 * goes to the servers' stand-in as a "Feedback" request (FeedbackProxy) and the user is thanked; Submit sends nothing while
 * the feedback is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest
{
    @Test
    public void typedFeedbackIsSentAndThanked() throws Exception
    {
	StringBuffer seen = SettingsUi.captureOutput();
	Activity activity = MenuDriver.toMainMenu();
	MenuDriver.selectMenuItem(activity, "Feedback");
	assertNull("feedback opened on a page for an unpaid account", await(activity, "Submit", 3000));
	tap(activity, "Show Map");
	for (long end = System.currentTimeMillis() + 30000; !MenuDriver.menuItems(activity).contains("Record Location")
		&& System.currentTimeMillis() < end; MenuDriver.idle(200))
	{
	}
	MenuDriver.selectMenuItem(activity, "Feedback");
	assertNotNull("feedback page not shown: " + texts(activity), await(activity, "Submit", 10000));
	// Submit stays disabled while the feedback is empty: nothing is sent
	tap(activity, "Submit");
	assertNull("empty feedback thanked", await(activity, "Thank you for your feedback.", 3000));
	assertNull("empty feedback sent", SettingsUi.awaitLine(seen, "[stand-in] Feedback:", 1000));
	EditText field = SettingsUi.first(activity.getWindow().getDecorView(), EditText.class);
	assertNotNull("no feedback field: " + texts(activity), field);
	field.setText("The route missed the new bridge");
	tap(activity, "Submit");
	assertNotNull("no thanks: " + texts(activity), await(activity, "Thank you for your feedback.", 10000));
	String line = SettingsUi.awaitLine(seen, "[stand-in] Feedback:", 30000);
	assertNotNull("no feedback reached the stand-in", line);
	assertTrue(line, line.contains("The route missed the new bridge"));
    }
}

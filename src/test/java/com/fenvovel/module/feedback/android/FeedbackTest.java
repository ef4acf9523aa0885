package com.fenvovel.module.feedback.android;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.module.shareandmore.preference.SettingsUi;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J42 from the main menu's browser: a page's System.doAction(10009) sends the common feedback code (6), which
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
	BrowserFlow.getInstance().handleAction(null, 10009, new TxNode(), new TxNode(), null);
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

package com.fenvovel.module.feedback.android;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Voice: the feedback page's menu offers "Record voice feedback" (FeedbackFlow 13001 on 12102), whose page
 * shows its title and Done; what is said
 * is recorded (DsrManager's silent session) until Done, and the feedback mail that FeedbackSubmitFlow's action 5 builds goes to the handset's mail app (ACTION_SEND to the
 * support address, its subject from the user's phone and name). That mail is the voice feedback's only hand-off:
 * the silent session sends no speech request, and the Feedback request (FeedbackProxy) carries no recording.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackTest
{
    @Test
    public void voiceFeedbackFromThePageMenuIsRecordedAndMailed() throws Exception
    {
	// the phone's mobile data is on (the recording's session asks it)
	shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
		.setDataState(TelephonyManager.DATA_CONNECTED);
	Activity activity = MenuDriver.toMainMenu();
	BrowserFlow.getInstance().handleAction(null, 10009, new TxNode(), new TxNode(), null);
	assertNotNull("feedback page not shown: " + texts(activity), await(activity, "Submit", 10000));
	MenuDriver.idle(500);
	// the menu key opens the page's options menu
	MenuDriver.selectMenuItem(activity, "Record voice feedback");
	// the recording page: its title and its Done button
	assertNotNull("voice page not shown: " + texts(activity), await(activity, "Done", 10000));
	assertEquals(true, texts(activity).contains("Record voice feedback"));
	// what is said is recorded until Done ends the recording
	MenuDriver.idle(3000);
	MenuDriver.tap(activity, "Done");

	Intent chooser = null;
	for (long end = System.currentTimeMillis() + 40000; chooser == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    Intent next = shadowOf(activity).getNextStartedActivity();
	    chooser = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
	}
	assertNotNull("no feedback mail: " + texts(activity), chooser);
	Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	assertEquals(Intent.ACTION_SEND, mail.getAction());
	assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	assertEquals(true, mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Voice feedback from "));
    }
}

package com.fenvovel.module.browser;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.addressbook.PlacesUi;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu's browser, as a page's System.doAction calls BrowserFlow.handleAction:
 * 10002 asks the user a question in a Yes/No dialog and answers the page with the choice (a CheckBlueTooth call
 * meanwhile leaves that page's session waiting), each question its own, No closing the dialog; 10011 opens the help
 * screen on the page its label names; 10007 opens the e-mail chooser (AndroidHandset.sendMessage,
 * ACTION_SEND) for support with the page's address and subject. A page's message (System.showGeneralMsg) shows
 * its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmAndEmailTest
{
    /** The page's session: keeps the answer the browser flow gives it. */
    private static final class Page extends BrowserSession
    {
	volatile Integer answer;

	Page()
	{
	    super(null);
	}

	@Override
	public void onInput(int priority, DataBuffer data)
	{
	    answer = priority;
	}
    }

    @Test
    public void confirmDialogAnswersThePageAndSupportMailOpensTheChooser() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	// the help pages' URL (for 10011 below) is a SyncResource setting, which a re-sync of a logged-in user brings
	BaseApplication.getInstance().getServerProxy().putValue((byte) 0, (byte) 0, "4155550100");
	BaseApplication.getInstance().getServerProxy().putValue((byte) 0, (byte) 1, "1234");
	assertNotNull("connecting screen not shown: " + texts(activity), MenuDriver.tapUntil(activity, "Resync", "Connecting"));
	assertNotNull("main menu not back after the re-sync: " + texts(activity), await(activity, "Drive To", 60000));

	// the question, Yes -> the page gets 0 (No would give 4).
	TxNode params = new TxNode();
	TxNode title = new TxNode();
	title.writeString("Delete this place?");
	params.appendChild(title);
	Page page = new Page();
	assertEquals(3, BrowserFlow.getInstance().handleAction(page, 10002, params, new TxNode(), null));
	assertNotNull("no question: " + texts(activity), await(activity, "Delete this place?", 10000));
	// CheckBlueTooth (getBtGpsModule().connect) answers 0 at once and leaves the question's session waiting.
	Page bluetooth = new Page();
	assertEquals(0, BrowserFlow.getInstance().handleAction(bluetooth, 10010, new TxNode(), new TxNode(), "CheckBlueTooth"));
	tap(activity, "Yes");
	long end = System.currentTimeMillis() + 10000;
	while (page.answer == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	assertEquals(Integer.valueOf(0), page.answer);
	assertEquals(null, bluetooth.answer);

	// a second question shows itself, not the first; No closes the dialog and answers the page with 4.
	params = new TxNode();
	title = new TxNode();
	title.writeString("Leave this page?");
	params.appendChild(title);
	page = new Page();
	assertEquals(3, BrowserFlow.getInstance().handleAction(page, 10002, params, new TxNode(), null));
	assertNotNull("no second question: " + texts(activity), await(activity, "Leave this page?", 10000));
	tap(activity, "No");
	for (end = System.currentTimeMillis() + 10000; (page.answer == null || await(activity, "Leave this page?", 0) != null)
		&& System.currentTimeMillis() < end; )
	{
	    idle(50);
	}
	assertEquals(Integer.valueOf(4), page.answer);
	assertNull("the dialog stays: " + texts(activity), await(activity, "Leave this page?", 0));

	// 10011's label, the value's child as a page step passes it, names the help page that the help screen
	// shows (BROWSER_HELP_URL/<locale>/<page>.html).
	TxNode label = new TxNode();
	label.appendChild(new TxNode());
	label.getChild(0).writeString("$//$places");
	assertEquals(3, BrowserFlow.getInstance().handleAction(new Page(), 10011, label, new TxNode(), null));
	assertNotNull("no help screen: " + texts(activity), await(activity, "Help", 10000));
	WebView help = PlacesUi.await(activity, WebView.class, 10000);
	assertNotNull("no help page", help);
	String url = shadowOf(help).getLastLoadedUrl();
	assertTrue(url, url != null && url.startsWith("http://127.0.0.1:") && url.endsWith("/help/" + ResourceManager.getInstance().locale + "/places.html"));

	// the chooser for an ACTION_SEND mail to the page's address, with its subject.
	TxNode mail = new TxNode();
	TxNode to = new TxNode();
	to.writeString("help@example.com");
	TxNode subject = new TxNode();
	subject.writeString("Route question");
	mail.appendChild(to);
	mail.appendChild(subject);
	assertEquals(3, BrowserFlow.getInstance().handleAction(new Page(), 10007, mail, new TxNode(), null));
	Intent chooser = shadowOf(activity).getNextStartedActivity();
	for (end = System.currentTimeMillis() + 5000; chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())
		&& System.currentTimeMillis() < end; )
	{
	    chooser = shadowOf(activity).getNextStartedActivity();
	}
	assertNotNull("no chooser started", chooser);
	assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	assertEquals(Intent.ACTION_SEND, send.getAction());
	assertArrayEquals(new String[] {"help@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	assertEquals("Route question", send.getStringExtra(Intent.EXTRA_SUBJECT));

	// System.showGeneralMsg's seven arguments, as FScriptFunctions hands them on: a message, no text, an OK
	// button, no second button, no timeout, no callback, and the tip.
	BrowserFlow.getInstance().browserView.openPage("Traffic ahead", null, "OK", null, 0, null, "Do not show this again");
	assertNotNull("no message: " + texts(activity), await(activity, "Traffic ahead", 10000));
	assertNotNull("no tip: " + texts(activity), await(activity, "Do not show this again", 10000));
	assertNotNull("no button: " + texts(activity), await(activity, "OK", 0));
    }
}

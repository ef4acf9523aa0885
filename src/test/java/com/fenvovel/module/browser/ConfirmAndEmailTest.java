package com.fenvovel.module.browser;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J44, J37 and J38 from the main menu's browser, as a page's System.doAction calls BrowserFlow.handleAction:
 * 10002 asks the user a question in a Yes/No dialog and answers the page with the choice (a CheckBlueTooth call
 * meanwhile leaves that page's session waiting); 10007 opens the e-mail chooser (AndroidHandset.sendMessage,
 * ACTION_SEND) for support with the page's address and subject.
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

	// J44: the question, Yes -> the page gets 0 (No would give 4).
	TxNode params = new TxNode();
	TxNode title = new TxNode();
	title.writeString("Delete this place?");
	params.append2(title);
	Page page = new Page();
	assertEquals(3, BrowserFlow.getInstance().handleAction(page, 10002, params, new TxNode(), null));
	assertNotNull("no question: " + texts(activity), await(activity, "Delete this place?", 10000));
	// J37: CheckBlueTooth (getBtGpsModule().connect) answers 0 at once and leaves the question's session waiting.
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

	// J38: the chooser for an ACTION_SEND mail to the page's address, with its subject.
	TxNode mail = new TxNode();
	TxNode to = new TxNode();
	to.writeString("help@example.com");
	TxNode subject = new TxNode();
	subject.writeString("Route question");
	mail.append2(to);
	mail.append2(subject);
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
    }
}

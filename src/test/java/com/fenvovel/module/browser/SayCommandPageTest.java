package com.fenvovel.module.browser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fenvovel.module.nav.MenuDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * From the main menu the user opens the voice command page (SayCommand) and selects Speak; the
 * page's script starts a recording (DSR.start through BrowserScriptApi and DsrManager), the speech
 * server's answer comes back to the page's callback, and the page shows the words recognised and
 * the place found for them.
 */
@RunWith(RobolectricTestRunner.class)
public class SayCommandPageTest
{
    @Test
    public void spokenWordsAndTheirPlaceAreShownOnTheSayCommandPage() throws Exception
    {
	Context context = RuntimeEnvironment.getApplication();
	Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
	// The microphone: a little noise, then a 1.2 s voiced tone, then quiet.
	ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
	{
	    private int n;

	    @Override
	    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking)
	    {
		for (int i = 0; i < size; i++, n++)
		{
		    boolean voiced = n >= 3200 && n < 12800;
		    buffer[offset + i] = (short) (voiced ? 8000 * Math.sin(2 * Math.PI * 300 * n / 8000) : (n * 7919 % 61) - 30);
		}
		return size;
	    }
	});
	Activity activity = MenuDriver.toMainMenu();
	assertNotNull("voice command page not shown: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Voice Command", "Say a place"));
	View speak = MenuDriver.await(activity, "Speak");
	// a tap made before the page is ready is dropped: tapped again while the prompt stays
	for (int i = 0; i < 3 && MenuDriver.await(activity, "Tap Speak", 0) != null; i++)
	{
	    MenuDriver.tap(speak);
	    MenuDriver.idle(2000);
	}
	View said = MenuDriver.await(activity, "You said: ");
	List<String> texts = MenuDriver.texts(activity);
	assertNotNull("no result shown: " + texts, said);
	String heard = texts.get(indexOfPrefix(texts, "You said: "));
	assertTrue(heard, heard.matches("You said: [a-z ]+"));
	// The place the server found for the words: "street, city".
	String place = texts.get(texts.indexOf(heard) + 1);
	assertTrue(texts.toString(), place.matches(".+, .+"));
    }

    private static int indexOfPrefix(List<String> texts, String prefix)
    {
	for (int i = 0; i < texts.size(); i++)
	{
	    if (texts.get(i).startsWith(prefix))
	    {
		return i;
	    }
	}
	return -1;
    }
}

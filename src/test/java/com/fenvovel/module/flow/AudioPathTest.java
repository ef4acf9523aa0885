package com.fenvovel.module.flow;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.DrivingStateDetector;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio path from the main menu's browser: a page's doAction(10010, "SwitchAudioPath") sends the common code 10;
 * ModuleFlow's reroute state switches the sound to the speaker (no Bluetooth output here) and confirms it, and
 * switches it back, both ways, while the driving state detector leaves the route alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPathTest
{
    @Test
    public void switchAudioPathTogglesTheSpeakerBothWays() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	assertFalse(audio.isSpeakerphoneOn());
	assertEquals(3, BrowserFlow.getInstance().handleAction(null, 10010, new TxNode(), new TxNode(), "SwitchAudioPath"));
	assertNotNull("no confirmation: " + texts(activity), await(activity, "Sound now plays through the phone speaker.", 10000));
	assertTrue(audio.isSpeakerphoneOn());
	assertEquals(3, BaseApplication.getInstance().getAudioRouter().getRoute());
	MenuDriver.tap(activity, "OK");

	// the driving state detector's tick keeps its own mode, not the user's route
	DrivingStateDetector.getInstance().start(BaseApplication.getInstance(), null);
	DrivingStateDetector.getInstance().onDue(System.currentTimeMillis());
	assertEquals(3, BaseApplication.getInstance().getAudioRouter().getRoute());

	// switched again: off the speaker, to Bluetooth (the shadow's A2DP output), and back to the speaker
	assertEquals(3, BrowserFlow.getInstance().handleAction(null, 10010, new TxNode(), new TxNode(), "SwitchAudioPath"));
	for (long end = System.currentTimeMillis() + 10000; audio.isSpeakerphoneOn() && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertFalse("still on the speaker", audio.isSpeakerphoneOn());
	assertEquals(1, BaseApplication.getInstance().getAudioRouter().getRoute());
	assertEquals(3, BrowserFlow.getInstance().handleAction(null, 10010, new TxNode(), new TxNode(), "SwitchAudioPath"));
	for (long end = System.currentTimeMillis() + 10000; !audio.isSpeakerphoneOn() && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertTrue(audio.isSpeakerphoneOn());
	assertFalse("Bluetooth still on", audio.isBluetoothA2dpOn());
	assertEquals(3, BaseApplication.getInstance().getAudioRouter().getRoute());
    }
}

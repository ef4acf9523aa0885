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
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J36 from the main menu's browser: a page's doAction(10010, "SwitchAudioPath") sends the common code 10;
 * ModuleFlow's reroute state switches the sound to the speaker (no Bluetooth output here) and confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPathTest
{
    @Test
    public void switchAudioPathPutsTheSoundOnTheSpeakerAndSaysSo() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	assertFalse(audio.isSpeakerphoneOn());
	assertEquals(3, BrowserFlow.getInstance().handleAction(null, 10010, new TxNode(), new TxNode(), "SwitchAudioPath"));
	assertNotNull("no confirmation: " + texts(activity), await(activity, "Sound now plays through the phone speaker.", 10000));
	assertTrue(audio.isSpeakerphoneOn());
	assertEquals(3, BaseApplication.getInstance().getAudioRouter().getRoute());
    }
}

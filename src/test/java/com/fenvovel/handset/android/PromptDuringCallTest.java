package com.fenvovel.handset.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.audio.AudioSyncManager;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * With the preference tree's item 18 at 0 (AndroidPlatform's player pauses during a call), a prompt is not
 * heard while a call is off hook (CallStateListener -> the player's onCallStarted), and a prompt is heard again once the
 * call has ended (onCallEnded).
 */
@RunWith(RobolectricTestRunner.class)
public class PromptDuringCallTest
{
    @Test
    public void promptIsHeldDuringACall() throws Exception
    {
	final List<MediaPlayer> heard = new ArrayList<MediaPlayer>();
	ShadowMediaPlayer.setMediaInfoProvider(source -> {
	    ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(500, 0);
	    clip.scheduleEventAtOffset(1, (player, shadow) -> {
		if (!heard.contains(player))
		{
		    heard.add(player);
		}
	    });
	    return clip;
	});
	MenuDriver.toMainMenu();
	assertEquals(0, ServerProxyRegistry.getInstance().getTraffic().getItemValue(18));
	BaseApplication.getInstance().getAudioPlayer();
	MenuDriver.idle(200);
	TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

	shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
	shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
	play();
	awaitHeard(heard, 0);
	shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
	MenuDriver.idle(200);
	play();
	awaitHeard(heard, 1);
    }

    /** A prompt of a clip given with it, as the audio pages and guidance hand one on. */
    private static void play()
    {
	DataBuffer prompt = BaseApplication.getInstance().getDataFactory().getBuffer();
	prompt.writeLong(104);
	DataBuffer clip = BaseApplication.getInstance().getDataFactory().getBuffer();
	clip.writeLong(33);
	clip.writeLong(7301);
	clip.writeBytes(new byte[] {'R', 'I', 'F', 'F', 36, 0, 0, 0, 'W', 'A', 'V', 'E'});
	prompt.appendChild(clip);
	AudioSyncManager.getInstance().applyFull(prompt);
    }

    private static void awaitHeard(List<MediaPlayer> heard, int count) throws InterruptedException
    {
	for (long end = System.currentTimeMillis() + 5000; heard.size() <= count && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(50);
	}
	assertEquals("prompts heard", count, heard.size());
    }
}

package com.fenvovel.module.flow;

import static com.fenvovel.module.nav.MenuDriver.await;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.nav.DrivingStateDetector;
import com.fenvovel.module.nav.DrivingStateListener;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.sdk.impl.data.TxNode;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio path from the main menu's browser: a page's doAction(10010, "SwitchAudioPath") sends the common code 10;
 * ModuleFlow's reroute state switches the sound to the speaker (no Bluetooth output here) and confirms it, and
 * switches it back, both ways, while the driving state detector leaves the route alone; the detector tells its
 * listener that driving stopped once the handler has been inactive (the radio back on) for 20 s.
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

	// started with the radio off (its settled state), the radio back on for 20 s tells the listener "stopped"
	List<String> heard = new Vector<>();
	ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	shadowOf(cm).setActiveNetworkInfo(null);
	shadowOf(tm).setDataState(TelephonyManager.DATA_DISCONNECTED);
	DrivingStateDetector.getInstance().start(BaseApplication.getInstance(), new DrivingStateListener()
	{
	    public void onDrivingStarted()
	    {
		heard.add("started");
	    }

	    public void onDrivingStopped()
	    {
		heard.add("stopped");
	    }
	});
	shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
	shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
	for (long end = System.currentTimeMillis() + 30000; heard.isEmpty() && System.currentTimeMillis() < end; MenuDriver.idle(100))
	{
	    DrivingStateDetector.getInstance().onDue(System.currentTimeMillis());
	}
	DrivingStateDetector.getInstance().stop();
	assertEquals(Arrays.asList("stopped"), heard);
    }
}

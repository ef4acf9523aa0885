package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvovel.framework.handset.SnoozeScheduler;
import com.fenvovel.module.nav.MenuDriver;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CommuteAlertTriggerTest
{
    /** An SMS-DELIVER PDU as the radio hands it on: no SMSC, sender 5551234, UCS-2 text. */
    private static byte[] deliverPdu(String text) throws Exception
    {
	byte[] body = text.getBytes("UTF-16BE");
	ByteArrayOutputStream pdu = new ByteArrayOutputStream();
	pdu.write(new byte[] {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x08,
		0x62, 0x21, 0x61, (byte) 0x90, 0x00, 0x00, 0x00, (byte) body.length});
	pdu.write(body);
	return pdu.toByteArray();
    }

    @Test
    public void commuteTextFromTheServerOpensTheAppWithTheAlert() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	String alert = "MsgType=CA;CAId=12;CAName=Home;CANumInc=2;CADelay=15;CASnooze=10";
	Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
		.putExtra("pdus", new Object[] {deliverPdu("Traffic on your way: " + alert)});
	app.sendBroadcast(sms);
	shadowOf(Looper.getMainLooper()).idle();

	Intent open = shadowOf(app).getNextStartedActivity();
	assertEquals("com.fenvovel.intent.action.COMMUTE_ALERT", open.getAction());
	assertEquals(FenvoVel.class.getName(), app.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	HashMap data = (HashMap) open.getSerializableExtra("com.fenvovel.plugin.data");
	assertEquals("TRUE", data.get("is_commute_alert"));
	assertEquals(alert, data.get("sms_message"));
    }

    /**
     * The commute alert with the app running: the alert's intent goes to the running FenvoVel (its launch mode keeps one
     * instance, so Android hands it on by onNewIntent), which shows the alert at once with its texts, Details and
     * Snooze; Snooze sets the alarm that brings the alert back.
     */
    @Test
    public void alertShowsOverTheRunningAppAndSnoozeSetsItsAlarm() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	Application app = RuntimeEnvironment.getApplication();
	String alert = "MsgType=CA;CAId=12;CAName=Home;CANumInc=2;CADelay=15;CASnooze=10;CAMaxSev=2";
	app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
		.putExtra("pdus", new Object[] {deliverPdu("Traffic on your way: " + alert)}));
	shadowOf(Looper.getMainLooper()).idle();
	Intent open = shadowOf(app).getNextStartedActivity();
	ActivityInfo running = app.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
	assertEquals(FenvoVel.class.getName(), running.name);
	assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, running.launchMode);
	((FenvoVel) activity).onNewIntent(open);
	long shown = System.currentTimeMillis();
	assertNotNull("no alert: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Commute Alert", 15000));
	assertTrue("the alert waited " + (System.currentTimeMillis() - shown) + " ms", System.currentTimeMillis() - shown < 10000);
	List<String> texts = MenuDriver.texts(activity);
	assertTrue(texts.toString(), texts.contains("Details") && texts.contains("Snooze (10 minutes)") && !texts.toString().contains("null"));

	MenuDriver.tap(activity, "Snooze");
	AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	ShadowAlarmManager.ScheduledAlarm alarm = null;
	for (long end = System.currentTimeMillis() + 10000; (alarm = shadowOf(alarms).peekNextScheduledAlarm()) == null
		&& System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	}
	assertNotNull("Snooze set no alarm", alarm);
	assertEquals(alert, shadowOf(alarm.operation).getSavedIntent().getStringExtra("com.fenvovel.key.snooze"));
    }

    @Test
    public void commuteAlertSentAsPortAddressedDataSmsIsReadFromItsUserData() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	String alert = "MsgType=CA;CAId=12;CAName=Home";
	byte[] body = ("CA " + alert).getBytes("US-ASCII");
	// SMS-DELIVER with a user data header (application port 16001), 8-bit data: it has no text body.
	ByteArrayOutputStream pdu = new ByteArrayOutputStream();
	pdu.write(new byte[] {0x00, 0x44, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x04,
		0x62, 0x21, 0x61, (byte) 0x90, 0x00, 0x00, 0x00, (byte) (7 + body.length),
		0x06, 0x05, 0x04, 0x3E, (byte) 0x81, 0x00, 0x00});
	pdu.write(body);
	Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:16001"))
		.putExtra("pdus", new Object[] {pdu.toByteArray()});
	// Delivered as the system does it (Robolectric's own delivery leaves out the manifest's data filters).
	List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(sms, 0);
	assertEquals(1, receivers.size());
	((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, sms);

	Intent open = shadowOf(app).getNextStartedActivity();
	assertEquals("com.fenvovel.intent.action.COMMUTE_ALERT", open.getAction());
	assertEquals(alert, ((HashMap) open.getSerializableExtra("com.fenvovel.plugin.data")).get("sms_message"));
    }

    @Test
    public void snoozedAlertComesBackWhenTheAlarmGoesOff() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	String alert = "MsgType=CA;CAId=12;CAName=Home;CANumInc=2;CADelay=15;CASnooze=10";
	new SnoozeScheduler(app).schedule(10, alert);
	AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
	assertEquals(SystemClock.elapsedRealtime() + 10 * 60 * 1000, alarm.triggerAtTime);
	// As the system delivers it: only to receivers whose manifest filter matches the whole intent.
	Intent snooze = shadowOf(alarm.operation).getSavedIntent();
	assertEquals(CommuteAlertTrigger.class.getName(),
		app.getPackageManager().queryBroadcastReceivers(snooze, 0).get(0).activityInfo.name);
	shadowOf(alarms).fireAlarm(alarm);
	shadowOf(Looper.getMainLooper()).idle();

	Intent open = shadowOf(app).getNextStartedActivity();
	assertEquals("com.fenvovel.intent.action.COMMUTE_ALERT", open.getAction());
	assertEquals(alert, ((HashMap) open.getSerializableExtra("com.fenvovel.plugin.data")).get("sms_message"));
    }
}

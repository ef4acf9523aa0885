package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.fenvovel.app.AppController;
import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyingServiceTest
{
    @Test
    public void startedServicePostsTheBackToAppNotificationThatOpensTheApp() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	// AndroidAppController.onCreate starts the service with this intent.
	Robolectric.buildService(NotifyingService.class, new Intent(app, NotifyingService.class)).create().startCommand(0, 1);
	NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	// The notification is posted from the service's own thread.
	long end = System.currentTimeMillis() + 10000;
	while (shadowOf(manager).getNotification(1234) == null && System.currentTimeMillis() < end)
	{
	    Thread.sleep(20);
	}
	Notification shown = shadowOf(manager).getNotification(1234);
	assertNotNull(shown);
	// "Back to" and the app name (from the resources once loaded, else the built-in one).
	assertTrue(String.valueOf(shadowOf(shown).getContentTitle()).startsWith("Back to FenvoVel"));
	Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
	assertEquals(FenvoVel.class.getName(), tap.getComponent().getClassName());
	assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
    }

    /**
     * The notification from the start: the start-up's end (StartupTask) has the controller start the service, which stays
     * while the app runs; low memory reaches the controller, which posts the default notification again; a tap
     * on it goes to the running activity (one instance: Android hands the intent on by onNewIntent).
     */
    @Test
    public void theStartPostsTheNotificationWhichLeadsBackToTheRunningApp() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	Application app = RuntimeEnvironment.getApplication();
	Intent started = null;
	for (Intent next; started == null && (next = shadowOf(app).getNextStartedService()) != null; )
	{
	    started = next.getComponent() != null && NotifyingService.class.getName().equals(next.getComponent().getClassName()) ? next : null;
	}
	assertNotNull("the start did not start the notification's service", started);
	assertNull("the notification's service was stopped", shadowOf(app).getNextStoppedService());
	// as Android starts it
	Robolectric.buildService(NotifyingService.class, started).create().startCommand(0, 1);
	NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	// the service posts its default notification from its own thread
	long end = System.currentTimeMillis() + 10000;
	while ((shadowOf(manager).getNotification(1234) == null
		|| !String.valueOf(shadowOf(shadowOf(manager).getNotification(1234)).getContentTitle()).startsWith("Back to"))
		&& System.currentTimeMillis() < end)
	{
	    Thread.sleep(20);
	}
	Thread.sleep(200);
	AppController.getInstance().handleEvent("Driving", "Turn left ahead");
	assertEquals("Driving", String.valueOf(shadowOf(shadowOf(manager).getNotification(1234)).getContentTitle()));
	activity.onLowMemory();
	Notification shown = shadowOf(manager).getNotification(1234);
	assertTrue(String.valueOf(shadowOf(shown).getContentTitle()), String.valueOf(shadowOf(shown).getContentTitle()).startsWith("Back to FenvoVel"));

	Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
	ActivityInfo target = app.getPackageManager().getActivityInfo(tap.getComponent(), 0);
	assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
	((FenvoVel) activity).onNewIntent(tap);
	assertNotNull("not back at the app: " + MenuDriver.texts(activity), MenuDriver.await(activity, "Drive To", 5000));
    }

    @Test
    public void newAppNameIsPostedWithTheNotificationIcon() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	NotifyingService service = Robolectric.buildService(NotifyingService.class, new Intent(app, NotifyingService.class)).create().get();
	NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	long end = System.currentTimeMillis() + 10000;
	while (shadowOf(manager).getNotification(1234) == null && System.currentTimeMillis() < end)
	{
	    Thread.sleep(20);
	}
	// AndroidAppController.onCreate passes the app name from the resources.
	service.updateTitle("Maps Plus");
	Notification shown = shadowOf(manager).getNotification(1234);
	assertTrue(String.valueOf(shadowOf(shown).getContentTitle()).endsWith(" Maps Plus"));
	assertEquals(R.drawable.notification_icon, shown.icon);
    }
}

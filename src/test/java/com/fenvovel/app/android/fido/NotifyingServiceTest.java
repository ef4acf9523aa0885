package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

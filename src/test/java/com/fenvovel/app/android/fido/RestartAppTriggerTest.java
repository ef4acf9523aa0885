package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestartAppTriggerTest
{
    @Test
    public void restartBroadcastStartsTheMainActivityAgain()
    {
	Application app = RuntimeEnvironment.getApplication();
	app.sendBroadcast(new Intent("com.fenvovel.intent.action.RESTART_APP"));
	shadowOf(Looper.getMainLooper()).idle();

	Intent start = shadowOf(app).getNextStartedActivity();
	assertEquals("com.fenvovel.intent.action.START_APP", start.getAction());
	assertEquals(FenvoVel.class.getName(), app.getPackageManager().resolveActivity(start, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }
}

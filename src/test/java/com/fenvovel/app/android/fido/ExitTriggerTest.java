package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvovel.app.android.AppBase;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitTriggerTest
{
    /** Refuses to end the process and keeps the status that the app asked to exit with (the tests that end it share it). */
    public static class NoExit extends SecurityManager
    {
	public volatile Integer status;

	@Override
	public void checkPermission(Permission perm)
	{
	}

	@Override
	public void checkExit(int code)
	{
	    status = code;
	    throw new SecurityException("exit " + code);
	}
    }

    @Test
    public void exitBroadcastShutsTheRunningAppDown() throws Exception
    {
	Application app = RuntimeEnvironment.getApplication();
	SecurityManager before = System.getSecurityManager();
	NoExit exit = new NoExit();
	System.setSecurityManager(exit);
	try
	{
	    AppBase.debugMode = false; // a new process: no app instance started yet
	    FenvoVel main = Robolectric.buildActivity(FenvoVel.class,
		    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	    assertFalse(main.isFinishing());
	    app.sendBroadcast(new Intent("com.fenvovel.intent.action.EXIT_APP"));
	    long end = System.currentTimeMillis() + 20000;
	    while (exit.status == null && System.currentTimeMillis() < end)
	    {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	    }
	    assertEquals(Integer.valueOf(0), exit.status);
	    assertTrue(main.isFinishing());
	}
	finally
	{
	    // Each of the two registered triggers (manifest and activity) starts an exit thread: let all end
	    // before the process may exit again.
	    for (Thread t : Thread.getAllStackTraces().keySet())
	    {
		if (t.getName().startsWith("--exit"))
		{
		    t.join(20000);
		}
	    }
	    System.setSecurityManager(before);
	}
    }
}

package com.fenvovel.navservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NavService's action intent with op -2222 crashes the service on purpose (NavServiceReceiver). */
@RunWith(RobolectricTestRunner.class)
public class CrashHookTest
{
    @Test
    public void crashTestOpThrowsInTheService() throws Exception
    {
	// the service's own receiver, which NavService.onStart registers for this action (the service is not
	// started here: its controller would go to the servers)
	NavService service = Robolectric.buildService(NavService.class).create().get();
	Intent crash = new Intent("com.fenvovel.navservice.NAVSERVICEACTION").putExtra("op", -2222);
	try
	{
	    service.receiver.onReceive(RuntimeEnvironment.getApplication(), crash);
	    fail("op -2222 did not crash");
	}
	catch (NullPointerException e)
	{
	    assertEquals("Crush Test", e.getMessage());
	}
    }
}

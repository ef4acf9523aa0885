package com.fenvovel.app.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenvovel.app.android.AppBase;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.module.entry.plugin.android.PluginData;
import com.fenvovel.sdk.maitai.InvocationManager;

import java.security.Permission;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaiTaiListenerActivityTest
{
    /** The reply ends the process; this stops that so the test can read the reply. */
    static class NoExit extends SecurityManager
    {
	@Override
	public void checkPermission(Permission perm)
	{
	}

	@Override
	public void checkExit(int code)
	{
	    throw new SecurityException("exit " + code);
	}
    }

    private SecurityManager before;

    @Before
    public void newProcess()
    {
	before = System.getSecurityManager();
	System.setSecurityManager(new NoExit());
	AppBase.debugMode = false; // no app instance started yet in this process
    }

    @After
    public void restore()
    {
	System.setSecurityManager(before);
    }

    private static Intent invocation()
    {
	return new Intent(RuntimeEnvironment.getApplication(), MaiTaiListenerActivity.class);
    }

    @Test
    public void invokedUriIsHandedToTheStartAsAMaitaiEntry()
    {
	MaiTaiListenerActivity app = Robolectric.buildActivity(MaiTaiListenerActivity.class,
		invocation().setData(Uri.parse("fenvovel://navTo?addr=1 Main St, Springfield"))).setup().get();

	assertFalse(app.isFinishing());
	assertEquals("1 Main St, Springfield", InvocationManager.getInstance().getParam("addr"));
	HashMap entry = ((PluginData) StopPlugin.getInstance()).data;
	assertEquals("true", entry.get("maitai"));
	assertEquals("true", entry.get("maitai_need_login"));
    }

    @Test
    public void invocationWithoutUriIsAnsweredWithTheDefaultStatus()
    {
	ActivityController<MaiTaiListenerActivity> started = Robolectric.buildActivity(MaiTaiListenerActivity.class,
		invocation().putExtra("caller", "test"));
	try
	{
	    started.setup();
	    throw new AssertionError("the reply goes on past its exit");
	}
	catch (SecurityException exit)
	{
	    assertEquals("exit 0", exit.getMessage());
	}
	MaiTaiListenerActivity app = started.get();
	assertTrue(app.isFinishing());
	assertEquals(0, shadowOf(app).getResultCode());
	Hashtable reply = (Hashtable) shadowOf(app).getResultIntent().getSerializableExtra("com.fenvovel.maitai.response");
	assertEquals("2000", reply.get("status"));
	assertEquals(1, reply.size());
    }
}

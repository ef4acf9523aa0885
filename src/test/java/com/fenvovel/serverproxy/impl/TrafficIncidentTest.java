package com.fenvovel.serverproxy.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.module.map.ShowMapFromMenuTest;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.inner.MapView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map's menu items "Add Traffic Camera" and "Report Speed Trap" (SdkMapFlow actions 22 and 24)
 * report a traffic incident of type 7 and 8 (Traffic_Incident_Report with the fix's heading and course),
 * which the stand-in takes (and logs).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficIncidentTest
{
    @Test
    public void mapMenuReportsCameraAndSpeedTrap() throws Exception
    {
	final ByteArrayOutputStream seen = new ByteArrayOutputStream();
	final PrintStream out = System.out;
	System.setOut(new PrintStream(new OutputStream()
	{
	    @Override
	    public void write(int b)
	    {
		out.write(b);
		synchronized (seen)
		{
		    seen.write(b);
		}
	    }
	}, true));
	try
	{
	    Activity activity = MenuDriver.toMainMenu();
	    MenuDriver.tap(activity, "Show Map");
	    MapView map = null;
	    for (long end = System.currentTimeMillis() + 30000; map == null && System.currentTimeMillis() < end; ShowMapFromMenuTest.idle())
	    {
		map = ShowMapFromMenuTest.mapShown(activity.getWindow().getDecorView());
	    }
	    assertNotNull("no map after Show Map", map);
	    MenuDriver.selectMenuItem(activity, "Add Traffic Camera");
	    assertTrue("no camera report taken", await(seen, "Traffic_Incident_Report: 7 1"));
	    MenuDriver.selectMenuItem(activity, "Report Speed Trap");
	    assertTrue("no speed trap report taken", await(seen, "Traffic_Incident_Report: 8 1"));
	}
	finally
	{
	    System.setOut(out);
	}
    }

    /** Runs the app until the stand-in has logged the line (false at the deadline). */
    private static boolean await(ByteArrayOutputStream seen, String line) throws InterruptedException
    {
	for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    synchronized (seen)
	    {
		if (seen.toString().contains(line))
		{
		    return true;
		}
	    }
	}
	return false;
    }
}

package com.fenvovel.module.shareandmore.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 20 space taps within 5 s on the diagnostics page, after a tap whose window has lapsed
 * (DiagnosticScreen.checkEvent -> 37102 -> DiagnosticTask action 4) flip the map prefetch setting 1037: the start-up sync's MAP_PREFETCH has it on (the
 * app bound the prefetch service), so the taps turn it off and the service is unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPrefetchToggleTest
{
    @Test
    public void twentySpacePressesTurnTheSyncedMapPrefetchOff() throws Exception
    {
	Activity activity = DiagnosticPageTest.openDiagnostics();
	// no setting of its own yet, and the start's settings have MAP_PREFETCH on: prefetch is on, bound
	assertEquals(null, ServerProxyRegistry.getInstance().getMap().getString(1037));
	assertEquals("1", ServerProxyRegistry.getInstance().getRoute().lookup("MAP_PREFETCH"));
	int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
	// a press whose window has lapsed: the next burst counts from its own first press
	MenuDriver.press(activity, KeyEvent.KEYCODE_SPACE);
	MenuDriver.idle(5100);
	for (int i = 0; i < 19; i++)
	{
	    MenuDriver.press(activity, KeyEvent.KEYCODE_SPACE);
	}
	MenuDriver.idle(300);
	assertEquals("toggled before the 20th press", null, ServerProxyRegistry.getInstance().getMap().getString(1037));
	MenuDriver.press(activity, KeyEvent.KEYCODE_SPACE);
	long end = System.currentTimeMillis() + 10000;
	while (ServerProxyRegistry.getInstance().getMap().getString(1037) == null && System.currentTimeMillis() < end)
	{
	    MenuDriver.idle(50);
	}
	assertEquals("0", ServerProxyRegistry.getInstance().getMap().getString(1037));
	// the flow went on to the popup's state (DiagnosticScreenFlow {38001, 37102, -2147445643, 4})
	assertEquals(-2147445643, DiagnosticTask.getInstance(BaseApplication.getInstance()).currentState);
	// onSave unbinds the map prefetch service
	assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}

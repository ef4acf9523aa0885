package com.fenvovel.ui.uilite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.ScreenTitleTest;
import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the main menu, "Resync" shows the connecting screen, whose slider (AndroidEntryView's, with the look
 * LnfFactory.createIconLnf gives it) draws its progress bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectingSliderTest
{
    @Test
    public void connectingSliderIsDrawn() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	// logged in (a login page's PTN and PIN), as the re-sync needs
	BaseApplication.getInstance().getServerProxy().putValue((byte) 0, (byte) 0, "4155550100");
	BaseApplication.getInstance().getServerProxy().putValue((byte) 0, (byte) 1, "1234");
	assertNotNull("no connecting screen: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Resync", "Connecting"));
	View slider = null;
	for (long end = System.currentTimeMillis() + 10000; slider == null && System.currentTimeMillis() < end; MenuDriver.idle(50))
	{
	    slider = find(activity.getWindow().getDecorView());
	}
	assertNotNull("no slider on the connecting screen: " + MenuDriver.texts(activity), slider);
	assertTrue("the slider draws nothing (" + slider.getWidth() + "x" + slider.getHeight() + ")",
		ScreenTitleTest.drawnPixels(slider) > 0);
    }

    /** The view of a Slider component, if shown. */
    private static View find(View v)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() instanceof Slider && v.isShown())
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = find(((ViewGroup) v).getChildAt(i));
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }
}

package com.fenvovel.framework.uilite.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvovel.module.nav.MenuDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the main menu, Preferences' title (a createLinkWidget row, setSize(-1, -1), in the screen's top pane) is
 * drawn: its ScrollingTextLnf paints it at the component's size, so the view puts pixels on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTitleTest
{
    @Test
    public void preferencesTitleIsDrawn() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	View title = MenuDriver.tapUntil(activity, "Preferences", "Settings");
	assertNotNull("no Preferences title: " + MenuDriver.texts(activity), title);
	MenuDriver.idle(300);
	assertTrue("the title draws nothing (" + title.getWidth() + "x" + title.getHeight() + ")", drawnPixels(title) > 0);
    }

    /** Draws the view alone (the app's views have no background of their own) and counts the pixels it painted. */
    public static int drawnPixels(View v)
    {
	if (v.getWidth() <= 0 || v.getHeight() <= 0)
	{
	    return 0;
	}
	Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	v.draw(new Canvas(bitmap));
	int count = 0;
	for (int y = 0; y < bitmap.getHeight(); y++)
	{
	    for (int x = 0; x < bitmap.getWidth(); x++)
	    {
		if ((bitmap.getPixel(x, y) >>> 24) != 0)
		{
		    count++;
		}
	    }
	}
	return count;
    }
}

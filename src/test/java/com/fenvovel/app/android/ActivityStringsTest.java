package com.fenvovel.app.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStringsTest
{
    @Test
    public void chooserLabelsComeFromTheAppResources()
    {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	ActivityStrings strings = new ActivityStrings(activity);
	assertEquals(activity.getString(R.string.Settings_brightness_days), strings.getDriveToLabel());
	assertEquals("View Map", strings.getViewMapLabel());
	assertEquals("Fido", strings.getCarrierName());
    }

    @Test
    public void sunAnglesFollowTheMathLibraryOnEveryBranch()
    {
	// atan's three ranges (below tan(pi/8), between, above tan(3pi/8)) and both signs; asin on both sides of 0.7.
	for (double y : new double[] {0.1, -0.3, 1.0, -2.0, 5.0, 40.0})
	{
	    assertEquals(Math.atan(y), ActivityStrings.atan(y), 1e-9);
	}
	for (double z : new double[] {0.2, -0.5, 0.69, 0.9, -0.99, 1.0})
	{
	    assertEquals(Math.asin(z), ActivityStrings.asin(z), 1e-9);
	}
	assertEquals(Double.NaN, ActivityStrings.asin(1.5), 0.0);
    }
}

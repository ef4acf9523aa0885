/*
 * Computes arctangent and arcsine with a rational approximation and range reduction, and reads
 * label strings from string resources through a held Activity. atan reduces any input to a
 * non-negative argument for atanPositive, which splits it into three ranges around tan(pi/8) and
 * tan(3pi/8) so that atanCore only sees small arguments; asin is built on atan.
 */
package com.fenvovel.app.android;

import android.app.Activity;

public class ActivityStrings
{

    /**
     * Must be set, by the one-argument constructor or directly, before any label getter is called;
     * the no-argument constructor leaves it null.
     */
    public Activity activity;

    public ActivityStrings()
    {
    }

    public ActivityStrings(Activity activity1)
    {
	activity = activity1;
    }

    public static double atanCore(double y)
    {
	// Rational approximation in y squared, multiplied back by y, so the result keeps the sign of y
	// and is exactly 0 for y = 0.
	double x = y * y;
	double d1 = ((((16.15364129822302D * x + 268.42548195503974D) * x + 1153.029351540485D) * x + 1780.406316433197D) * x + 896.7859740366387D) / (x * ((((58.95697050844462D + x) * x + 536.2653740312153D) * x + 1666.7838148816338D) * x + 2079.33497444541D) + 896.7859740366387D);
	return d1 * y;
    }

    public static double atanPositive(double y)
    {
	// 0.41421356 is tan(pi/8); for example y = 0.3 goes straight to the core approximation.
	if (y < 0.41421356237309503D)
	{
	    return atanCore(y);
	}
	if (y > 2.414213562373095D)
	{
	    // Uses atan(y) = pi/2 - atan(1/y), so y = 10 evaluates atanCore(0.1).
	    return 1.5707963267948966D - atanCore(1.0D / y);
	}
	else
	{
	    // Uses atan(y) = pi/4 + atan((y-1)/(y+1)); y = 1 gives pi/4 + atanCore(0) = pi/4.
	    return 0.7853981633974483D + atanCore((y - 1.0D) / (1.0D + y));
	}
    }

    public static double atan(double y)
    {
	// Zero and negative inputs go through the mirror branch; NaN also lands there and comes back
	// as NaN.
	if (y > 0.0D)
	{
	    return atanPositive(y);
	}
	else
	{
	    return -atanPositive(-y);
	}
    }

    public static double asin(double z)
    {
	boolean negate = false;
	double y;
	if (z < 0.0D)
	{
	    z = -z;
	    negate = true;
	}
	// Any magnitude above 1 yields NaN.
	if (z > 1.0D)
	{
	    return (0.0D / 0.0D);
	}
	else
	{
	    y = Math.sqrt(1.0D - z * z);
	    // Uses asin(z) = atan(z / sqrt(1 - z^2)). Above 0.7 it switches to pi/2 - atan(y/z) so it
	    // never divides by a tiny y; z = 1 gives y = 0 and pi/2 - atan(0) = pi/2.
	    y = z <= 0.7D ? atan(z / y) : 1.5707963267948966D - atan(y / z);
	    return negate ? -y : y;
	}
    }

    public String getDriveToLabel()
    {
	// Each label getter returns the text of one string resource from the activity, converted to a
	// String.
	return activity.getText(R.string.Settings_brightness_days).toString();
    }

    public String getViewMapLabel()
    {
	return activity.getText(R.string.Settings_brightness_nights).toString();
    }

    public String getSearchLabel()
    {
	return activity.getText(R.string.Settings_brightness_auto).toString();
    }

    public String getShareLabel()
    {
	return activity.getText(R.string.Settings_brightness_always_on).toString();
    }

    public String getPromptLabel()
    {
	return activity.getText(R.string.Settings_brightness_none).toString();
    }

    public String getCarrierName()
    {
	return activity.getText(R.string.Settings_brightness_normal).toString();
    }

    public String getButtonLabel()
    {
	return activity.getText(R.string.Settings_brightness_bright).toString();
    }
}

/*
 * Returns the display density in dpi from the Activity held by AndroidDataManager, or 0 if the
 * cast or lookup throws.
 */
package com.fenvovel.app;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.fenvovel.app.android.AndroidDataManager;

public class DisplayUtils {

    /**
     * text and version hold a saved entry's values while applyServerTree merges preference trees.
     */
    String text;
    long version;

    DisplayUtils() {
    }

    DisplayUtils(ResourceManager manager) {
    }

    public static int getDensityDpi() {
    	int densityDpi =0;
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity) AndroidDataManager.getInstance().context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			densityDpi = displayMetrics.densityDpi;
		} catch (Exception e) {
		}
		return densityDpi;
	}

}

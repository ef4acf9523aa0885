/*
 * Abstract activity base adding one static, process-wide debug flag.
 */
package com.fenvovel.app.android;

import com.fenvovel.ui.uilite.BaseActivity;

public abstract class AppBase extends BaseActivity {
    public static boolean debugMode;
}

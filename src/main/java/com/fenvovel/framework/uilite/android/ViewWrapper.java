/*
 * Gives access to a primary and a secondary Android View, plus refresh.
 */
package com.fenvovel.framework.uilite.android;

import android.view.View;

public interface ViewWrapper {
    View getPrimaryView();
    View getSecondaryView();
    void refresh();
}

/*
 * ViewWrapper that also holds a replaceable Container as content and creates
 * ViewGroup.LayoutParams.
 */
package com.fenvovel.framework.uilite.android;

import android.view.ViewGroup;

import com.fenvovel.framework.uilite.Container;

public interface LayoutComponent extends ViewWrapper {
    Container getContent();
    void setContent(Container container2);
    ViewGroup.LayoutParams createLayoutParams();
}

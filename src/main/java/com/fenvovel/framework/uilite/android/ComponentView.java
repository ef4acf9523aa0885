/*
 * ViewWrapper that also returns a Component through getComponent.
 */
package com.fenvovel.framework.uilite.android;

import com.fenvovel.framework.uilite.Component;

public interface ComponentView extends ViewWrapper {
	Component getComponent();
}

/*
 * Holds a widget, a property name and a value, and sets that property on the widget when a
 * dispatcher runs execute.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.framework.ui.android.Callback;

final class ActionCallback implements Callback
{
	ActionCallback(ScriptBridge scriptBridge, Widget widget, String key,
			Object value)
	{
		this.control = widget;
		this.actionName = key;
		this.value = value;
	}

	@Override
	public final void execute()
	{
		control.setProperty(actionName, value);
	}

	private Widget control;
	private String actionName;
	private Object value;

}

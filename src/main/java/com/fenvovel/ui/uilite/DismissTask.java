/*
 * Dismisses a UiDialog while holding its lock, then sets its dismissed flag and wakes one thread
 * waiting in dismissAndWait.
 */
package com.fenvovel.ui.uilite;

final class DismissTask implements com.fenvovel.framework.ui.android.Callback
{
	private UiDialog dialog;

	DismissTask(UiDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void execute()
	{
		synchronized(dialog.lock)
		{
			dialog.dismissDialog();
			dialog.dismissed = true;
			dialog.lock.notify();
		}
	}
}

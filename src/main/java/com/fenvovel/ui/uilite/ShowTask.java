/*
 * Shows a UiDialog by calling displayNow while holding the dialog's lock.
 */
package com.fenvovel.ui.uilite;

final class ShowTask implements com.fenvovel.framework.ui.android.Callback
{
	private UiDialog           dialog;

	ShowTask(UiDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void execute()
	{
		synchronized(dialog.lock)
		{
			dialog.displayNow();
		}
	}
}

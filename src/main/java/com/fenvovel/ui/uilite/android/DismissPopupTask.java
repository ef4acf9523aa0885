package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

/**
 * A task executed to dismiss the popup window.
 */
final class DismissPopupTask implements Callback {

  /**
   * Auto complete component parent.
   */
  private AutoCompleteField owner;
  
  /**
   * Creates the task.
   * @param container component parent.
   */
  DismissPopupTask(AutoCompleteField container) {
    owner = container;
  }
  
  @Override
  public final void execute() {
    // Clearing popupWindow makes the next updateSuggestions create a new popup. The lock is the
    // field's popupLock.
    synchronized (this.owner.popupLock) {
      this.owner.popupWindow.dismiss();
      this.owner.popupWindow = null;
    }
  }
}

package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

/**
 * A task executed to show a drop down menu.
 */
final class ShowDropDownTask implements Callback {

  /**
   * Auto complete component parent.
   */
  private AutoCompleteField owner;
  
  /**
   * Creates the task.
   * @param container component parent.
   */
  ShowDropDownTask(AutoCompleteField container) {
    owner = container;
  }
  
  @Override
  public final void execute() {
    // showPopup does nothing without a popup or when the focused view is not an InnerEditBox.
    this.owner.showPopup();
  }
}

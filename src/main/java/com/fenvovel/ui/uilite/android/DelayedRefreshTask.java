package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

/**
 * A task executed after layout to update the suggestions popup.
 */
final class DelayedRefreshTask implements Callback {

  /**
   * Auto complete component parent.
   */
  private AutoCompleteField owner;
  
  /**
   * Creates the task.
   * @param container component parent.
   */
  DelayedRefreshTask(AutoCompleteField container) {
    owner = container;
  }
  
  @Override
  public final void execute() {
    try {
      // Waits 500 ms after layout before rebuilding the suggestions. An interrupt ends the wait
      // early, and the update still runs.
      Thread.sleep(500);
    }catch (InterruptedException ie) {
    }
    owner.updateSuggestions();
  }
}

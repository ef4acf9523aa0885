package com.fenvovel.ui.uilite.android;

import com.fenvovel.framework.ui.android.Callback;

/**
 * A task executed to update auto complete component suggestions list.
 */
final class DelayedSuggestTask implements Callback {

  /**
   * Auto complete component parent.
   */
  private AutoCompleteField owner;
  
  /**
   * Creates the task.
   * @param container component parent.
   */
  DelayedSuggestTask(AutoCompleteField container) {
    owner = container;
  }
  
  @Override
  public final void execute() {
    try
    {
      // Waits 500 ms before rebuilding. An interrupt ends the wait early, and the update still
      // runs.
      Thread.sleep(500);
    }
    catch (InterruptedException ie)
    {
    }
    owner.updateSuggestions();
  }
}

/*
 * Adapts a browser callback to the framework callback type, so execute simply runs the wrapped
 * listener.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.ui.Callback;

final class ClickListenerAdapter implements com.fenvovel.framework.ui.android.Callback {
   private Callback listener;

   ClickListenerAdapter(BrowserViewFactory factory, Callback listener) {
      this.listener = listener;
   }

   @Override
   public final void execute() {
      this.listener.execute();
   }
}

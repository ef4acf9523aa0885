/*
 * Adapts a browser-core Callback to the framework callback type so the toolkit can run it; the
 * factory argument isn't kept.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.ui.Callback;

final class ShowCallbackAdapter implements com.fenvovel.framework.ui.android.Callback {

    private Callback callback;

    ShowCallbackAdapter(BrowserViewFactory browserViewFactory, Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void execute() {
        this.callback.execute();
    }
}

package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.ui.Callback;

/**
 * Calls removeCallback off the caller's thread, which queues the callback on the UI dispatcher.
 */
final class AsyncShowThread extends Thread {

    private BrowserViewFactory factory;
    private Callback callback;

    AsyncShowThread(BrowserViewFactory factory, Callback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public final void run() {
        factory.removeCallback(callback);
    }
}

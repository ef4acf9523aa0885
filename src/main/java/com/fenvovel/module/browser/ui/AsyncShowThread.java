package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.ui.Callback;

/**
 * Calls removeCallback from the main looper's queue, which runs the callback on the UI thread.
 */
final class AsyncShowThread implements Runnable {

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

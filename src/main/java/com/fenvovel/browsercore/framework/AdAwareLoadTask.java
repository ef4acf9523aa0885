/*
 * Applies the first child record of a loaded resource to the script engine with mode 1, queues a
 * command flush, then tells the browser whether the first string names the ad source. busy is
 * raised for the whole run and cleared in finally, even when a step throws.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.framework.data.DataBuffer;

final class AdAwareLoadTask implements Callback {

    /**
     * Package-visible so the queued AdRefreshTask can reach the browser through this task.
     */
    final BrowserCore browser;

    private DataBuffer resource;

    AdAwareLoadTask(BrowserCore browser, DataBuffer resource) {
        this.browser = browser;
        this.resource = resource;
    }

    @Override
    public final void execute() {
        try {
            browser.busy = true;
            browser.scriptEngine.applyRecord(resource.getChild(0),
                    1);

            browser.uiManager.addCallback(new AdRefreshTask(this));

            // the first string tells whether an AdJuggler ad was served
            String url = resource.readString(0);
            boolean noAd = (url == null || url.indexOf("AdJuggler") < 0);

            browser.loadAds(noAd);
        } finally {
            browser.busy = false;
        }
    }
}

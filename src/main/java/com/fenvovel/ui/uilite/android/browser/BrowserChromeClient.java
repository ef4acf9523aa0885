/*
 * Copies each page title the web view reports into the given text component and invalidates that
 * component so the title is redrawn.
 */
package com.fenvovel.ui.uilite.android.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvovel.framework.uilite.TextComponent;

final class BrowserChromeClient extends WebChromeClient
{
    private TextComponent listener;

    BrowserChromeClient(BrowserPage page, TextComponent listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title)
    {
        listener.setText(title);
        listener.invalidateAll();
    }
}

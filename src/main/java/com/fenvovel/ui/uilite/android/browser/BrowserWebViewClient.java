/*
 * Web view client that BrowserPage installs on each load. It keeps that page so its callbacks can
 * reach the page's container through page.container.
 */
package com.fenvovel.ui.uilite.android.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient
{
    private BrowserPage page;

    BrowserWebViewClient(BrowserPage page)
    {
        this.page = page;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        BrowserContainer container = page.container;
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
    }
}

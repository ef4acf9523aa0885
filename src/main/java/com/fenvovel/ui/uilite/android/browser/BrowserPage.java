/*
 * Wraps a BrowserWebView as a component. loadPage turns on built-in zoom and JavaScript, installs
 * a chrome client that forwards titles to the given text component and a web view client, and then
 * loads the url. revalidate removes and destroys the web view.
 */
package com.fenvovel.ui.uilite.android.browser;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;

import java.util.Hashtable;

public final class BrowserPage extends AndroidComponent implements Component
{
    /**
     * Package-visible so that BrowserWebViewClient can reach the owning container through the
     * page.
     */
    protected BrowserContainer container;
    private BrowserWebView webView;

    public BrowserPage(int id, BrowserContainer container, Context context, Toolkit app)
    {
        super(id, context, app);
        this.container = container;
        this.webView = new BrowserWebView(context, this, app);
    }

    @Override
    public final ViewWrapper getViewWrapper()
    {
        return webView;
    }

    final void loadPage(String url, byte[] post, Hashtable headers, TextComponent title)
    {
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // New clients are installed on each call before loadUrl, so title callbacks from this load
        // reach this call's title component.
        webView.setWebChromeClient(new BrowserChromeClient(this, title));
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.loadUrl(url);
    }

    @Override
    public final void revalidate()
    {
        super.revalidate();
        // The null check makes a second revalidate a no-op; afterwards getViewWrapper returns null
        // and loadPage would fail.
        if (webView != null)
        {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams()
    {
        return null;
    }
}

/*
 * A WebView that is also its component's view wrapper. It returns itself as both primary and
 * secondary view and reports its owning component, and refresh only invalidates it so it is
 * redrawn.
 */
package com.fenvovel.ui.uilite.android.browser;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;

public final class BrowserWebView extends WebView implements ComponentView
{
    private Component owner;

    public BrowserWebView(Context context, Component owner, Toolkit app)
    {
        super(context);
        this.owner = owner;
    }

    @Override
    public final Component getComponent()
    {
        return owner;
    }

    @Override
    public final View getPrimaryView()
    {
        return this;
    }

    @Override
    public final View getSecondaryView()
    {
        return this;
    }

    @Override
    public final void refresh()
    {
        invalidate();
    }
}

/*
 * Holds a single BrowserPage that loads its page lazily. setTitle stores the url and setListener
 * stores the component that will show the page title. detach starts the load once, and refresh
 * clears the loaded flag so the next detach loads again. revalidate tears down the listener and
 * the page.
 */
package com.fenvovel.ui.uilite.android.browser;

import android.content.Context;

import com.fenvovel.framework.account.Account;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.ui.uilite.LabelHandler;

public final class BrowserContainer extends ComponentContainer implements LabelHandler
{
    private BrowserPage browserPage;
    private TextComponent listener;
    private Account account;
    private String url;
    private boolean loaded;

    public BrowserContainer(int id, Context context, Toolkit app)
    {
        super(id, context, app);
        setBorderStyle(app.createRenderer(2));

        setPreferredWidth(Integer.MAX_VALUE);
        setPreferredHeight(Integer.MAX_VALUE);
        //add browser page at the second index
        browserPage = new BrowserPage(id, this, context, app);
        browserPage.setPreferredHeight(Integer.MAX_VALUE);
        setBorderStyle(browserPage);
    }

    @Override
    public final void refresh()
    {
        loaded = false;
    }

    @Override
    public final void setTitle(String url)
    {
        this.url = url;
    }

    @Override
    public final void setListener(TextComponent listener)
    {
        this.listener = listener;
    }

    @Override
    public final void detach()
    {
        // The loaded flag keeps repeated detach calls from reloading. The url and listener are
        // passed as they stand, so they should be set before the first detach.
        if (!loaded)
        {
            loaded = true;
            browserPage.loadPage(url, null, null, listener);
        }
    }

    @Override
    public final void revalidate()
    {
        super.revalidate();
        // The null checks let revalidate run again without effect. The listener must also be an
        // AndroidComponent or the cast fails.
        if (listener != null)
        {
            ((AndroidComponent) listener).revalidate();
            listener = null;
        }
        if (browserPage != null)
        {
            browserPage.revalidate();
            browserPage = null;
        }
        account = null;
    }
}

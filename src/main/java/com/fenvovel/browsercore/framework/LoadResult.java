package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.ui.Page;

import java.util.Vector;

/**
 * Outcome of a load. Both vectors start empty rather than null.
 */
public final class LoadResult {
    public BrowserSession element;
    public Page uiPage;
    public Vector widgets = new Vector();
    public Vector listeners = new Vector();
}

/*
 * Public, mutable holder for a browser session, a page and two vectors; the vectors start empty,
 * while the session and page start null.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.ui.Page;

import java.util.Vector;

public final class LoadResult {
    public BrowserSession session;
    public Page page;
    public Vector namedData = new Vector();
    public Vector pendingData = new Vector();
}

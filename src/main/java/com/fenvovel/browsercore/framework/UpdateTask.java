/*
 * Callback that runs a page's script only while its tab is still on top of the history stack, then
 * flushes queued commands and resumes the current page; a static helper also draws a display's
 * bitmap onto an Android canvas.
 */
package com.fenvovel.browsercore.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;

import java.util.Hashtable;
import java.util.Vector;

public class UpdateTask implements Callback {
    private BrowserCore owner;

    private String tabId;

    private Page view;

    private String url;

    private Hashtable attributes;

    private Vector listeners;

    public UpdateTask() { }

    UpdateTask(BrowserCore owner, String tabId, Page view, String url, Hashtable attr, Vector listeners) {
        this.owner = owner;
        this.tabId = tabId;
        this.view = view;
        this.url = url;
        this.attributes = attr;
        this.listeners = listeners;
    }

    @Override
    public final void execute() {
        Page page = (Page)owner.stateManager.getHistoryStack().peek();
        // Does nothing if another page has been pushed since the task was created; names are
        // compared without regard to case.
        if( page.getPageName().equalsIgnoreCase(tabId) ){
	        owner.scriptEngine.invoke(view.script, url, attributes, view, owner.stateManager, owner.storage, listeners);
	        owner.flushCommands();
	        owner.resumeCurrent();
        }
    }

    public static void drawBitmap(Display2 canvas, Rect pad, Rect clip, Graphics rgb) {
        Bitmap bm = (Bitmap)canvas.getCanvas();
        Canvas graphics = (Canvas)rgb.getSurface();
        // A null source rectangle draws the whole bitmap, scaled to fill clip.
        graphics.drawBitmap(bm, null, clip, null);
    }
}

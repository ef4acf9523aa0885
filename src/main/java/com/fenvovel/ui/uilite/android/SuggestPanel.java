/*
 * A canvas-backed component driven by a TaskScheduler. It reports a 200 interval and its last run
 * time, and repaints on each onDue while it is not suspended. getItems exposes the state images.
 * revalidate drops both the view and the images.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.ItemArrayProvider;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.android.inner.CanvasComponentView;

public final class SuggestPanel extends AndroidComponent implements Schedulable,
        ItemArrayProvider {
    private TaskScheduler thread;
    private CanvasComponentView innerView;
    /**
     * Stays -1 until the scheduler calls setLastRun.
     */
    private long lastTime = -1;
    private Display2[] states;
    private boolean suspended = false;

    private long intervalMs = 200;

    public SuggestPanel(int id, TaskScheduler thread, Display2[] states, Context context, Toolkit toolkit) {
        super(id, context, toolkit);
        setViewEnabled(false);
        this.thread = thread;
        this.states = states;
        innerView = new CanvasComponentView(context, this, toolkit);
        setLookAndFeel(((LnfFactory) toolkit.getLnfFactory()).createDefaultLnf(toolkit));
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return innerView;
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    public final void revalidate() {
        super.revalidate();
        // After this, getViewWrapper and getItems return null.
        innerView = null;
        states = null;
    }

    @Override
    public final void setLastRun(long lastPaint) {
        lastTime = lastPaint;
    }

    @Override
    public final void onDue(long lastTime) {
        // The argument is not used; each due call simply repaints.
        if (!suspended)
            invalidateAll();
    }

    @Override
    public final Display2[] getItems() {
        return states;
    }

    @Override
    public final long getLastRun() {
        return lastTime;
    }

    @Override
    public final long getInterval() {
        return intervalMs;
    }
}

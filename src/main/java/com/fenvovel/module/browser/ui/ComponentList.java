/*
 * Keeps the raw data buffers queued by addChild in a vector that is created on first use. It
 * passes state and data loading to the children the subclass reports through getComponentCount and
 * getComponent, then calls the base view. The vector is null until the first addChild, and again
 * after release or reset.
 */
package com.fenvovel.module.browser.ui;

import com.fenvovel.browsercore.api.ui.ComponentHost;
import com.fenvovel.browsercore.api.ui.PageState;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Vector;

/**
 * Base view that hosts child widgets and keeps the raw data of children still to be created.
 */
public abstract class ComponentList extends BaseBrowserView implements ComponentHost
{
    private Vector      children;

    @Override
    public final boolean applyState(PageState state)
    {
        for (int i = 0; i < getComponentCount(); i++)
        {
            getComponent(i).applyState(state);
        }
        return super.applyState(state);
    }

    @Override
    public boolean loadData(UiContext context)
    {
        boolean ok = true;
        // Every child is loaded even after one fails, and the result is false if any child or the
        // base view fails.
        for (int i = 0; i < getComponentCount(); i++)
        {
            if (!getComponent(i).loadData(context))
            {
                ok = false;
            }
        }
        if (super.loadData(context))
        {
            return ok;
        }
        else
        {
            return false;
        }
    }

    public final void addChild(DataBuffer data)
    {
        if (children == null)
        {
            children = new Vector();
        }
        children.addElement(data);
    }

    @Override
    public void reset()
    {
        super.reset();
        release();
    }

    @Override
    public final Vector getComponents()
    {
        return children;
    }

    @Override
    public final void release()
    {
        if (children != null)
        {
            children.removeAllElements();
            children = null;
        }
    }
}

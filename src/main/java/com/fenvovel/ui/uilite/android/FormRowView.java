/*
 * Wraps one component as a cell of a form row. The constructor copies the StyleSpec's left and top
 * values into width and height, and also into zOrder and priority. It then installs a
 * ContainerPage layout that lays out a VerticalBoxView, and stamps id onto the secondary view. The
 * wrapped component is the target of revalidate, setLocationAt and refresh. revalidate reaches it
 * once and then drops the reference.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.ui.uilite.ContainerPage;
import com.fenvovel.ui.uilite.StyleSpec;

/**
 * A cell of a form row which wraps a single component.
 */
public final class FormRowView extends
        com.fenvovel.framework.uilite.android.ComponentContainer implements
        com.fenvovel.framework.uilite.Container {
    /**
     * The wrapped component. revalidate clears it, after which setLocationAt forwards nothing.
     */
    private com.fenvovel.framework.uilite.Component parent;
    /**
     * Public because FormTableView reads left and top from it to size this cell's view.
     */
    public StyleSpec config;

    public FormRowView(com.fenvovel.framework.uilite.Component parent,
            StyleSpec config, Context context,
            com.fenvovel.framework.uilite.Toolkit resourceProvider) {
        super(-6000, context, resourceProvider);
        this.parent = parent;
        width = config.left;
        height = config.top;
        zOrder = width;
        priority = height;
        this.config = config;
        ContainerPage layout = new ContainerPage(context,
                resourceProvider);
        com.fenvovel.ui.uilite.android.inner.VerticalBoxView dl = new com.fenvovel.ui.uilite.android.inner.VerticalBoxView(
                context, this, layout, resourceProvider);
        // The layout must lay out its box view before it is installed as this container's layout
        // manager.
        layout.layoutChildren(dl);
        setLayoutManager(layout);
        getViewWrapper().getSecondaryView().setId(id);
        setBorderStyle(parent);
    }

    @Override
    public final boolean handleEvent(com.fenvovel.framework.ui.InputEvent iev) {
        return false;
    }

    @Override
    public final void revalidate() {
        super.revalidate();
        if (parent != null) {
            ((com.fenvovel.framework.uilite.android.AndroidComponent) parent)
                    .revalidate();
            // Clearing the reference makes repeated revalidate calls reach the wrapped component
            // only once.
            parent = null;
        }
    }

    @Override
    public final void setLocationAt(int parentX, int parentY) {
        if (parent != null)
            parent.setLocationAt(parentX, parentY);
    }

    @Override
    public final void refresh() {
        // Reloads both values from config, so changes made to the spec after construction take
        // effect on refresh.
        zOrder = config.left;
        priority = config.top;
        parent.setX(priority);
        parent.setHeight(zOrder);
    }
}

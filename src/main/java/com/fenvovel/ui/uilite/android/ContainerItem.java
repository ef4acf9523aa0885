package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.android.inner.SpacerView;

import java.util.Hashtable;

/**
 * Component backed by a SpacerView. Its preferred size comes from the LOCK_A and LOCK_B
 * styles when they resolve.
 */
public final class ContainerItem extends AndroidComponent {
    private SpacerView contentView;

    public ContainerItem(int id, Context context,
            com.fenvovel.framework.uilite.Toolkit factory) {
        // the given id is passed on; the item is created with no properties
        this(id, null, context, factory);
    }

    public ContainerItem(int id, Hashtable properties, Context context,
            com.fenvovel.framework.uilite.Toolkit defaultFactory) {
        super(id, properties, context, defaultFactory);
        contentView = new SpacerView(context, this);
    }

    @Override
    public final ViewWrapper getViewWrapper() {
        return contentView;
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    public final void revalidate() {
        super.revalidate();
        contentView = null;
    }

    // A stored value of 0 is reported as Integer.MAX_VALUE - 1 (wrap content).
    @Override
    public final int getHeight() {
        IntKey key = getStyle(com.fenvovel.framework.uilite.Component.LOCK_A);
        if (key != null) {
            // A resolved bag overwrites the cached preferred width on every call. Without a style
            // or bag, the last stored value stays. The bag must hold an Integer under LOCK_A,
            // because unboxing a missing entry throws.
            PropertyBag config = key.handler.getProperties(key);
            if (config != null) {
                zOrder = (Integer) config
                        .get(com.fenvovel.framework.uilite.Component.LOCK_A);
            }
        }
        return zOrder == 0 ? Integer.MAX_VALUE - 1 : zOrder;
    }

    // A stored value of 0 is reported as Integer.MAX_VALUE - 1 (wrap content).
    @Override
    public final int getWidth() {
        IntKey key = getStyle(com.fenvovel.framework.uilite.Component.LOCK_B);
        if (key != null) {
            // Same rule as the width: a resolved bag replaces the cached height, and it must hold
            // an Integer under LOCK_B.
            PropertyBag config = key.handler.getProperties(key);
            if (config != null) {
                priority = (Integer) config
                        .get(com.fenvovel.framework.uilite.Component.LOCK_B);
            }
        }
        return priority == 0 ? Integer.MAX_VALUE - 1 : priority;
    }

}

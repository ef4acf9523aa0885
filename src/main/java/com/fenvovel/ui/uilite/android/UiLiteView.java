package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.android.inner.CanvasElementView;

import java.util.Hashtable;

/**
 * A viewer for UI-lite
 *
 */
public final class UiLiteView extends AndroidComponent implements ImageHolder
{
    /**
     * Holds the image drawn by contentView. It is handed out through getImage and can be replaced
     * by setChildListener.
     */
    private Display2 content;
    private CanvasElementView contentView;

    /**
     * Constructs an instance of this class with the specified uiLite object
     * which is to be displayed
     *
     * @param id the id
     * @param content the content to be displayed
     * @param bizInfo the bizInfo hashtable
     * @param context the android context to access UI resources
     * @param app the underlining application context
     */
    public UiLiteView(int id, Display2 content, Hashtable bizInfo, Context context, Toolkit app)
    {
        super(id, null, context, app);
        this.content = content;
        // The view gets this component so it can reach its owner.
        this.contentView = new CanvasElementView(context, this, app);
    }

    @Override
    public final ViewWrapper getViewWrapper()
    {
        return contentView;
    }

    @Override
    public final void setChildListener(Display2 content)
    {
        this.content = content;
        // postInvalidate queues a redraw from any thread, so the content can be swapped off the UI
        // thread.
        contentView.postInvalidate();
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams()
    {
        return null;
    }

    @Override
    public final void revalidate()
    {
        // After this, getViewWrapper and getImage return null, and setChildListener must not be
        // called.
        super.revalidate();
        content = null;
        contentView = null;
    }

    @Override
    public final Display2 getImage()
    {
        return content;
    }
}

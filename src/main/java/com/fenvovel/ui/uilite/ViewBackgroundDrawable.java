/*
 * A Drawable that paints a Display2 image scaled to fill its view on every draw. draw recomputes
 * its bounds from the view's current size each time, reusing one Rect. It draws only when the
 * source is a uilite Image with a non-null bitmap, so any other source draws nothing. Opacity is
 * reported as unknown.
 */
package com.fenvovel.ui.uilite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewBackgroundDrawable extends Drawable
{
    private com.fenvovel.framework.ui.Display2           source                  = null;
    private com.fenvovel.framework.uilite.Toolkit        host                    = null;

    private Rect                          bounds                  = null;

    private ViewBackgroundDrawable(com.fenvovel.framework.ui.Display2 source,
                                   com.fenvovel.framework.uilite.Toolkit host, Rect bounds, View view)
    {
        this.source = source;
        this.host = host;
        this.bounds = null;
        this.view = view;
    }

    private View view;
    
    public ViewBackgroundDrawable(com.fenvovel.framework.ui.Display2 source,
                                  com.fenvovel.framework.uilite.Toolkit host, View view)
    {
        this(source, host, null, view);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        if (bounds == null)
        {
            bounds = new Rect();
        }
        
        // Without a view the bounds stay an empty Rect, so the bitmap is drawn into a zero-size
        // area.
        if (view != null)
        {
            bounds.set(0, 0, view.getWidth(), view.getHeight());
        }


        if (source != null)
        {
            if (source instanceof com.fenvovel.framework.uilite.Image)
            {
                com.fenvovel.framework.uilite.Image display = (com.fenvovel.framework.uilite.Image) source;
                // The image's bitmap is stretched over the view's bounds.
                android.graphics.Bitmap bitmap = (android.graphics.Bitmap) display.getCanvas();
                if (bitmap != null)
                {
                    canvas.drawBitmap(bitmap, null, bounds, null);
                }
            }
        }
    }

    @Override
    public final int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public final void setAlpha(int alpha)
    {
    }

    @Override
    public final void setColorFilter(ColorFilter cf)
    {
    }
}

/*
 * Draws a component's icon stretched over the rectangle from the origin to getScrollOffset by
 * getZoom, with bitmap filtering on so the scaling is smoother. onHide sets the bounds to 2, 2, 0,
 * 0. The icon comes either from a resource loaded through the inherited resources toolkit or from
 * the component's own image.
 */
package com.fenvovel.ui.uilite.android.lnf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;

public final class BitmapLnf extends ScrollingTextLnf
{

    public BitmapLnf(Toolkit uiLiteFactory)
    {
        super(uiLiteFactory);
    }

    @Override
    public final void onHide(Component target)
    {
        target.setBounds(2, 2, 0, 0);
    }

    /**
     * Draws the component's icon scaled to the component's size.
     *
     * @param g          Graphics object.
     * @param _component Component for which the LAF correspond to.
     */
    @Override
    protected final void drawIcon(Graphics g, Component _component)
    {
        Display2 icon = null;
        // A getPreferredHeight of -1 selects the component's own image. Any other value is passed
        // to createDisplay as the resource to load, on every draw.
        int iconCard = _component.getPreferredHeight(false);
        if (iconCard != -1)
        {
            icon = resources.createDisplay(iconCard,
                    0, resources.getResources());
        }
        else
        {
            icon = _component.getImage(false);
        }

        // With no icon, or an icon without a canvas, nothing is drawn.
        if (icon != null && icon.getCanvas() != null)
        {
            int x = _component.getScrollOffset();
            int y = _component.getZoom();

            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            // The Graphics surface must be an Android Canvas and the icon canvas a Bitmap, or
            // these casts throw.
            Canvas canvas = (Canvas) g.getSurface();

            g.clipRect(0, 0, x, y);

            // A null source rectangle takes the whole bitmap and scales it into the destination
            // rectangle.
            canvas
                    .drawBitmap(
                            (Bitmap) icon.getCanvas(),
                            null,
                            new Rect(
                                    0,
                                    0,
                                    x,
                                    y),
                            paint);
            g.resetClip();

        }
    }

}

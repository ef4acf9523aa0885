/*
 * Paints a frame from nine images: four corners drawn at their own size, four edges tiled between
 * them, and a center filled row by row, plus up to three optional bands of three images each.
 * setColors loads the images from slots of an int array through the Toolkit and must run before
 * paint, which reads all nine frame images without null checks. paint translates to the target
 * origin and then draws the corners, the edges, the center column and any complete bands, in that
 * order, so later pieces cover earlier ones. It then translates back.
 */
package com.fenvovel.ui.uilite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Hashtable;

public final class NinePatchPainter implements com.fenvovel.framework.uilite.Painter
{
    private static Hashtable                cache               = new Hashtable();

    /**
     * Selectors for drawSection; any value other than SECTION_TOP or SECTION_MIDDLE picks the
     * bottom band and stretches it down to the bottom edge.
     */
    private static int                      SECTION_TOP         = 0;

    private static int                      SECTION_MIDDLE      = 1;

    private static int                      SECTION_BOTTOM      = 2;

    /**
     * Frame images loaded by setColors from colors[1] to colors[9]; corners keep their own size
     * while edges and center fill the space between them.
     */
    private com.fenvovel.framework.ui.Display2           topEdge;

    private com.fenvovel.framework.ui.Display2           bottomEdge;

    private com.fenvovel.framework.ui.Display2           leftEdge;

    private com.fenvovel.framework.ui.Display2           rightEdge;

    private com.fenvovel.framework.ui.Display2           centerTile;

    private com.fenvovel.framework.ui.Display2           topLeftCorner;

    private com.fenvovel.framework.ui.Display2           bottomLeftCorner;

    private com.fenvovel.framework.ui.Display2           topRightCorner;

    private com.fenvovel.framework.ui.Display2           bottomRightCorner;

    /**
     * Optional band images; paint draws a band only when all three of its images and their
     * canvases are non-null.
     */
    private com.fenvovel.framework.ui.Display2           topLeftSection;

    private com.fenvovel.framework.ui.Display2           topCenterSection;

    private com.fenvovel.framework.ui.Display2           topRightSection;

    private com.fenvovel.framework.ui.Display2           middleLeftSection;

    private com.fenvovel.framework.ui.Display2           middleCenterSection;

    private com.fenvovel.framework.ui.Display2           middleRightSection;

    private com.fenvovel.framework.ui.Display2           bottomLeftSection;

    private com.fenvovel.framework.ui.Display2           bottomCenterSection;

    private com.fenvovel.framework.ui.Display2           bottomRightSection;
    
    /**
     * Set by setColors when colors[0] is 1. When true, the edges and the center are each drawn
     * with one drawBitmap call instead of being tiled.
     */
    private boolean useBrowserDraw = false;
    
    public NinePatchPainter(com.fenvovel.framework.uilite.Toolkit provider)
    {
        this.provider = provider;
    }

    /**
     * Source of the ResourceStore and of every image built in setColors, so it must be non-null
     * once setColors gets ten or more slots.
     */
    private com.fenvovel.framework.uilite.Toolkit provider;

    /**
     * Fills the area between the corner widths, from below the top-left corner to above the bottom
     * edge. A center image taller than that span is drawn once and cropped by drawTiled. Otherwise
     * it is laid in rows of its own height, each row tiled across, with the last row cut short.
     * Example: height 100, top corner 10 high, bottom edge 10 high, center 30 high gives rows at
     * 10-40, 40-70, then 70-90.
     */
    private void drawMiddleColumn(com.fenvovel.framework.ui.Graphics graphics, int width, int height)
    {
        Rect dest = new Rect();
        dest.left = topLeftCorner.getWidth();
        dest.right = width - topRightCorner.getWidth();
        dest.top = topLeftCorner.getHeight();
        dest.bottom = height - bottomEdge.getHeight();

        if (useBrowserDraw)
        {
            com.fenvovel.browsercore.framework.UpdateTask.drawBitmap(centerTile, null, dest, graphics);
            return;
        }
        
        if (centerTile.getHeight() > height - topLeftCorner.getHeight() - bottomEdge.getHeight())
        {
            drawTiled(graphics, centerTile, dest, true);
            return;
        }

        // The first row is drawn before the loop, so the do-while always adds at least one more
        // row; that row is zero high when the first row already reaches the bottom edge.
        dest.bottom = dest.top + centerTile.getHeight();
        drawTiled(graphics, centerTile, dest, false);
        do
        {
            dest.top += centerTile.getHeight();
            dest.bottom += centerTile.getHeight();
            // Clamping keeps the last row from running into the bottom edge; drawTiled then crops
            // the tile to the shorter height.
            if (dest.bottom > height - bottomEdge.getHeight())
            {
                dest.bottom = height - bottomEdge.getHeight();
            }
            drawTiled(graphics, centerTile, dest, false);
        }
        while (dest.bottom < height - bottomEdge.getHeight());

    }

    /**
     * Repeats tiled along one axis inside dest and scales it to fill dest on the other axis. The
     * source is the tile's top-left part, cropped to dest's size where the tile is larger. Copies
     * are placed at whole steps, and a final partial copy is cropped rather than scaled. A null
     * tile or dest draws nothing, and dest itself is left unchanged.
     */
    private static void drawTiled(com.fenvovel.framework.ui.Graphics graphics, com.fenvovel.framework.ui.Display2 tiled, Rect dest, boolean isVertical)
    {
        if ((tiled == null) || (dest == null))
        {
            return;
        }

        int dstpos = 0;
        Rect drect = new Rect();
        Rect srect = new Rect(0, 0, tiled.getWidth(), tiled.getHeight());
        srect.left = 0;
        srect.top = 0;
        srect.right = tiled.getWidth();
        srect.bottom = tiled.getHeight();

        // Cropping the source to dest keeps a tile larger than dest from being shrunk; only its
        // top-left part is used.
        if (tiled.getWidth() > (dest.right - dest.left))
        {
            srect.right = dest.right - dest.left;
        }

        if (tiled.getHeight() > (dest.bottom - dest.top))
        {
            srect.bottom = dest.bottom - dest.top;
        }

        if (isVertical)
        {
            int step = srect.bottom;
            drect.left = dest.left;
            drect.right = dest.right;

            while (true)
            {
                // Without the step > 0 test a zero step would loop forever, since step * (dstpos +
                // 1) never grows.
                if ((step > 0) && (dest.top + step * (dstpos + 1) <= dest.bottom))
                {
                    drect.top = dest.top + step * dstpos;
                    drect.bottom = dest.top + step * (dstpos + 1);
                    // getCanvas is cast to Bitmap, so every Display2 drawn here must return an
                    // Android Bitmap; any other object makes the cast throw ClassCastException.
                    Bitmap dst = (Bitmap) tiled.getCanvas();
                    ((Canvas) graphics.getSurface()).drawBitmap(dst, srect, drect, null);
                    dstpos++;
                }
                else
                {
                    break;
                }
            }

            // Rows left below the last whole copy; zero when dest's height is an exact multiple of
            // step.
            int height = dest.bottom - (dest.top + step * dstpos);
            if (height > 0)
            {
                drect.top = dest.top + step * dstpos;
                // The leftover span gets only as many source rows as it holds, so the last piece
                // is cropped rather than compressed. Example: dest 100 high, step 30: full copies
                // at 0-30, 30-60, 60-90, then the first 10 source rows go into 90-100.
                drect.bottom = dest.top + step * (dstpos + 1) - (step - height);
                srect.bottom = srect.top + height;
                Bitmap dst = (Bitmap) tiled.getCanvas();
                ((Canvas) graphics.getSurface()).drawBitmap(dst, srect, drect, null);
            }
        }
        else
        {
            // Horizontal mode mirrors the vertical one with columns: step is the cropped source
            // width, and every copy is scaled to dest's full height.
            int step = srect.right;
            drect.top = dest.top;
            drect.bottom = dest.bottom;

            while (true)
            {
                if ((step > 0) && (dest.left + step * (dstpos + 1) <= dest.right))
                {
                    drect.left = dest.left + step * dstpos;
                    drect.right = dest.left + step * (dstpos + 1);
                    Bitmap dst = (Bitmap) tiled.getCanvas();
                    ((Canvas) graphics.getSurface()).drawBitmap(dst, srect, drect, null);
                    dstpos++;
                }
                else
                {
                    break;
                }
            }

            // Here height holds the leftover width. Example: dest 50 wide, step 20 gives copies at
            // 0-20 and 20-40, then the first 10 source columns go into 40-50.
            int height = dest.right - (dest.left + step * dstpos);
            if (height > 0)
            {
                drect.left = dest.left + step * dstpos;
                drect.right = dest.left + step * (dstpos + 1) - (step - height);
                srect.right = srect.left + height;
                Bitmap dst = (Bitmap) tiled.getCanvas();
                ((Canvas) graphics.getSurface()).drawBitmap(dst, srect, drect, null);
            }
        }
    }

    /**
     * Draws one band across the frame, all three pieces sharing one vertical span. The left image
     * is scaled into x 0 to its own width. The center runs from the left edge's width to width
     * minus the right edge's width. The right image is scaled into the right edge's width. The
     * span starts at sectionMiddleStartY and is as tall as the left image, clamped to stop above
     * the bottom edge, and the bottom band always reaches down to the bottom edge.
     */
    private void drawSection(com.fenvovel.framework.ui.Graphics graphics, int width, int height, int section, int sectionMiddleStartY)
    {
        com.fenvovel.framework.ui.Display2 left = null;
        com.fenvovel.framework.ui.Display2 center = null;
        com.fenvovel.framework.ui.Display2 right = null;

        if (section == SECTION_TOP)
        {
            left = topLeftSection;
            center = topCenterSection;
            right = topRightSection;
        }
        else if (section == SECTION_MIDDLE)
        {
            left = middleLeftSection;
            center = middleCenterSection;
            right = middleRightSection;
        }
        else
        {
            left = bottomLeftSection;
            center = bottomCenterSection;
            right = bottomRightSection;
        }

        Rect dest = new Rect();
        dest.top = sectionMiddleStartY;
        dest.bottom = left.getHeight() + dest.top;
        if ((dest.bottom > height - bottomEdge.getHeight()) || (section == SECTION_BOTTOM))
        {
            dest.bottom = height - bottomEdge.getHeight();
        }

        dest.left = 0;
        dest.right = left.getWidth();
        Bitmap dst = (Bitmap) left.getCanvas();
        ((Canvas) graphics.getSurface()).drawBitmap(dst, null, dest, null);

        dest.left = leftEdge.getWidth();
        dest.right = width - rightEdge.getWidth();
        Rect dest2 = new Rect(dest);
        dest2.top = dest.top;

        if (useBrowserDraw)
        {
            com.fenvovel.browsercore.framework.UpdateTask.drawBitmap(center, null, dest2, graphics);
        }
        else
        {
            drawTiled(graphics, center, dest2, false);
        }
        
        dest.left = width - rightEdge.getWidth();
        dest.right = width;
        dst = (Bitmap) right.getCanvas();

        ((Canvas) graphics.getSurface()).drawBitmap(dst, null, dest, null);
    }

    /**
     * The width and height arguments serve as the right and bottom coordinates of the clip, so the
     * painted area is width - x by height - y. For example, x 10, y 20, width 110, height 70 gives
     * 100 by 50. A null graphics or an empty area paints nothing, and after the translate all
     * coordinates are relative to the area's top-left.
     */
    @Override
    public final void paint(com.fenvovel.framework.ui.Graphics graphics, int x, int y, int width, int height)
    {
        final Rect clip = new Rect(x, y, width, height);
        if (graphics != null)
        {
            width = clip.right - clip.left;
            height = clip.bottom - clip.top;
            if ((width <= 0) || (height <= 0))
            {
                return;
            }

            graphics.translate(clip.left, clip.top);

            graphics.setColor(0xffffffff);

            // Corners go first, each at its own size and anchored to one corner of the area.
            Rect rect = new Rect(0, 0, topLeftCorner.getWidth(), topLeftCorner.getHeight());
            Bitmap dst = (Bitmap) topLeftCorner.getCanvas();

            ((Canvas) graphics.getSurface()).drawBitmap(dst, null, rect, null);

            rect.left = width - topRightCorner.getWidth();
            rect.right = width;
            rect.bottom = topRightCorner.getHeight();
            dst = (Bitmap) topRightCorner.getCanvas();

            ((Canvas) graphics.getSurface()).drawBitmap(dst, null, rect, null);

            rect.left = 0;
            rect.top = height - bottomLeftCorner.getHeight();
            rect.right = bottomLeftCorner.getWidth();
            rect.bottom = height;
            dst = (Bitmap) bottomLeftCorner.getCanvas();

            ((Canvas) graphics.getSurface()).drawBitmap(dst, null, rect, null);

            rect.left = width - bottomRightCorner.getWidth();
            rect.top = height - bottomRightCorner.getHeight();
            rect.right = width;
            rect.bottom = height;
            dst = (Bitmap) bottomRightCorner.getCanvas();

            ((Canvas) graphics.getSurface()).drawBitmap(dst, null, rect, null);

            // Edges fill the gaps between corners: left and right are tiled down, top and bottom
            // across. Each takes its thickness from the adjacent corner, except the bottom edge,
            // which uses its own height.
            rect.left = 0;
            rect.top = topLeftCorner.getHeight();
            rect.right = topLeftCorner.getWidth();
            rect.bottom = height - bottomLeftCorner.getHeight();
            
            if (useBrowserDraw)
            {
                com.fenvovel.browsercore.framework.UpdateTask.drawBitmap(leftEdge, null, rect, graphics);
            }
            else
            {
                drawTiled(graphics, leftEdge, rect, true);
            }
            
            rect.left = topLeftCorner.getWidth();
            rect.top = 0;
            rect.right = width - topRightCorner.getWidth();
            rect.bottom = topLeftCorner.getHeight();
            
            if (useBrowserDraw)
            {
                com.fenvovel.browsercore.framework.UpdateTask.drawBitmap(topEdge, null, rect, graphics);
            }
            else
            {
                drawTiled(graphics, topEdge, rect, false);
            }

            rect.left = width - topRightCorner.getWidth();
            rect.top = topRightCorner.getHeight();
            rect.right = width;
            rect.bottom = height - bottomRightCorner.getHeight();
            
            if (useBrowserDraw)
            {
                com.fenvovel.browsercore.framework.UpdateTask.drawBitmap(rightEdge, null, rect, graphics);
            }
            else
            {
                drawTiled(graphics, rightEdge, rect, true);
            }
            
            rect.left = bottomLeftCorner.getWidth();
            rect.top = height - bottomEdge.getHeight();
            rect.right = width - bottomRightCorner.getWidth();
            rect.bottom = height;
            
            if (useBrowserDraw)
            {
                com.fenvovel.browsercore.framework.UpdateTask.drawBitmap(bottomEdge, null, rect, graphics);
            }
            else
            {
                drawTiled(graphics, bottomEdge, rect, false);
            }

            // The center is drawn after the edges and before the bands, so any band covers it.
            drawMiddleColumn(graphics, width, height);

            if ((topLeftSection != null) && (topLeftSection.getCanvas() != null)
                && (topCenterSection != null) && (topCenterSection.getCanvas() != null)
                && (topRightSection != null) && (topRightSection.getCanvas() != null))
            {
                // The top band starts just below the top-left corner and is as tall as its left
                // image.
                drawSection(graphics, width, height, SECTION_TOP, topLeftCorner.getHeight());
            }

            if ((middleLeftSection != null) && (middleLeftSection.getCanvas() != null)
                && (middleCenterSection != null) && (middleCenterSection.getCanvas() != null)
                && (middleRightSection != null) && (middleRightSection.getCanvas() != null))
            {
                // The middle band sits directly above the bottom edge but never starts above the
                // top edge's height. Example: height 200, middle-left image 40 high, bottom edge
                // 10 high gives a span of 150-190.
                int y1roll = height - middleLeftSection.getHeight()
                             - bottomEdge.getHeight();

                if (y1roll < topEdge.getHeight())
                {
                    y1roll = topEdge.getHeight();
                }

                drawSection(graphics, width, height, SECTION_MIDDLE, y1roll);
            }

            if ((bottomLeftSection != null) && (bottomLeftSection.getCanvas() != null)
                && (bottomCenterSection != null) && (bottomCenterSection.getCanvas() != null)
                && (bottomRightSection != null) && (bottomRightSection.getCanvas() != null))
            {
                // The bottom band starts below the top-left corner and is stretched to the bottom
                // edge, so, being drawn last, it covers any top or middle band in that span.
                drawSection(graphics, width, height, SECTION_BOTTOM, topLeftCorner.getHeight());
            }

            // Called with the negated offsets; pairs with the translate call above.
            graphics.translate(-clip.left, -clip.top);
        }
    }

    /**
     * Fills a width by height rectangle at the local origin with image, either as one scaled draw
     * in browser mode or tiled across and scaled to the height.
     */
    @Override
    public final void paint(com.fenvovel.framework.ui.Graphics graphics, com.fenvovel.framework.ui.Display2 image, int x, int y,
                            int width, int height)
    {
        Rect rect = new Rect(0, 0, width, height);
        if (useBrowserDraw)
        {
            com.fenvovel.browsercore.framework.UpdateTask.drawBitmap(image, null, rect, graphics);
        }
        else
        {
            drawTiled(graphics, image, rect, false);
        }
    }

    /**
     * Reads a fixed slot layout. Slot 0 selects browser mode when it is 1. Slots 1 to 9 give the
     * left, top, right and bottom edges, the center, then the top-left, top-right, bottom-right
     * and bottom-left corners. Slots 10-12, 13-15 and 16-18 optionally give the top, middle and
     * bottom bands as left, center, right. A null array or one with fewer than ten entries changes
     * nothing.
     */
    @Override
    public final void setColors(int[] colors)
    {
        if ((colors != null) && (colors.length >= 10))
        {
            com.fenvovel.framework.res.ResourceStore store = provider.getResources();
            
            useBrowserDraw = (colors[0]==1);
            
            leftEdge = provider.createDisplay(colors[1], 0, store);
            topEdge = provider.createDisplay(colors[2], 0, store);
            rightEdge = provider.createDisplay(colors[3], 0, store);
            bottomEdge = provider.createDisplay(colors[4], 0, store);
            centerTile = provider.createDisplay(colors[5], 0, store);
            topLeftCorner = provider.createDisplay(colors[6], 0, store);
            topRightCorner = provider.createDisplay(colors[7], 0, store);
            bottomRightCorner = provider.createDisplay(colors[8], 0, store);
            bottomLeftCorner = provider.createDisplay(colors[9], 0, store);

            // A band is loaded only when the array reaches its last slot and all three of its
            // values are positive; otherwise its fields keep whatever an earlier call set.
            if ((colors.length >= 13) && (colors[10] > 0) && (colors[11] > 0) && (colors[12] > 0))
            {
                topLeftSection = provider.createDisplay(colors[10], 0, store);
                topCenterSection = provider.createDisplay(colors[11], 0, store);
                topRightSection =  provider.createDisplay(colors[12], 0, store);
            }

            if ((colors.length >= 16) && (colors[13] > 0) && (colors[14] > 0) && (colors[15] > 0))
            {
                middleLeftSection = provider.createDisplay(colors[13], 0, store);
                middleCenterSection = provider.createDisplay(colors[14], 0, store);
                middleRightSection = provider.createDisplay(colors[15], 0, store);
            }

            if ((colors.length >= 19) && (colors[16] > 0) && (colors[17] > 0) && (colors[18] > 0))
            {
                bottomLeftSection = provider.createDisplay(colors[16], 0, store);
                bottomCenterSection = provider.createDisplay(colors[17], 0, store);
                bottomRightSection = provider.createDisplay(colors[18], 0, store);
            }
        }
    }
}

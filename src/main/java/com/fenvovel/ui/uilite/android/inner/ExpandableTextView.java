/*
 * Text view that lays out a TextItem's text as rich-text lines and has the component's
 * look-and-feel draw them, optionally cut to a short preview ending in a blue More... marker that
 * a tap near the bottom expands. onMeasure and onDraw both rebuild the line list with layoutText
 * when the cached size is stale or markDirty was called, and store it on the TextItem with
 * setSubItems. cachedWidth and cachedHeight carry the last laid-out size from measuring to
 * drawing. When the component has no look-and-feel, the plain TextView measure and draw paths run
 * instead.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.android.TextItem;
import com.fenvovel.ui.uilite.text.RichText;

import java.util.Vector;

public final class ExpandableTextView extends TextView implements View.OnClickListener, ComponentView {
    private Toolkit renderer;
    private Component element;
    /**
     * Set by markDirty and cleared by the next onMeasure or onDraw that rebuilds the lines; it
     * forces a layout even when the size is unchanged.
     */
    private boolean needsLayout = false;

    /**
     * Width of the last layout: layoutText sets it to the width it was given, or to the measured
     * width of the line when the text fits on one line. Zero means no layout yet and makes
     * onMeasure rebuild.
     */
    private int cachedWidth = 0;

    /**
     * Total height summed by layoutText for the last layout; zero makes onMeasure rebuild, and
     * onMeasure clamps its AT_MOST and UNSPECIFIED heights to it.
     */
    private int cachedHeight = 0;

    /**
     * Once true the text is no longer truncated; onTouchEvent and onClick set it, and nothing here
     * clears it.
     */
    private boolean expanded = false;

    /**
     * Last value of ScreenHelper.isLandscape(); the initial -1 makes the first onMeasure see a
     * change and reset the caches.
     */
    private int lastScale = -1;

    public ExpandableTextView(Context context, Component component,
        Toolkit renderer) {
        super(context);
        element = component;
        this.renderer = renderer;
        setAutoLinkMask(Linkify.WEB_URLS);
        setTextColor(Color.BLACK);
    }

    /**
     * Wraps the text to the width minus getPaddingLeft() and getHeight2(), then sums the height:
     * getX() + getY() once, then for each line the larger descent of the two renderers if the line
     * has a link or r1's descent otherwise, plus getAlignment() after each line that is not cut.
     * Example: getX() + getY() = 4 and three plain lines with descent 12 and alignment 2 give 4 +
     * 3 × (12 + 2) = 46. A null or empty result leaves cachedHeight unchanged.
     */
    private Vector layoutText(String text, int width, int height,
        TextRenderer r1, TextRenderer r2, boolean slider) {
        cachedWidth = width;
        Vector items = null;
        int offsetY = 0;

        // Integer.MAX_VALUE stays as the no-limit value for wrapTextLimited; any other height
        // first loses the getX() + getY() allowance.
        if (height != Integer.MAX_VALUE) {
            height -= element.getX() + element.getY();
        }
        items =
            TextPageLoader.wrapTextLimited(text, width - element.getPaddingLeft()
                - element.getHeight2(), r1, r2, height);
        int cutLine = -1;
        if (items != null && !items.isEmpty()) {
            offsetY += element.getX() + element.getY();
            for (int i = 0; i < items.size(); i++) {
                RichText o = (RichText) items.elementAt(i);
                if (o.hasLink()) {
                    offsetY +=
                        r2.getDescent() > r1.getDescent() ? r2.getDescent() : r1
                            .getDescent();
                } else {
                    offsetY += r1.getDescent();
                }

                // With slider set, the first line whose running bottom passes the height limit
                // becomes the cut line and gets no spacing.
                if (slider && offsetY > height) {
                    cutLine = i;
                    break;
                } else {
                    offsetY += element.getAlignment();
                }
            }
            // A single line narrows cachedWidth to that line's measured width, so onMeasure can
            // report a width smaller than the one offered.
            if (items.size() == 1) {
                cachedWidth = ((RichText) items.get(0)).measureWidth(r1, r2);
            }
            if (slider && cutLine > 0) {
                for (int i = cutLine; i < items.size(); i++) {
                    items.remove(cutLine);
                }
            }
            cachedHeight = offsetY;
        }

        return items;
    }

    @Override
    public final Component getComponent() {
        return element;
    }

    /**
     * flushCache is ignored; only the flag is set, and the rebuild waits for the next measure or
     * draw.
     */
    public final void markDirty(boolean flushCache) {
        needsLayout = true;
    }

    @Override
    public final View getPrimaryView() {
        return this;
    }

    @Override
    public final View getSecondaryView() {
        return this;
    }

    @Override
    public final void refresh() {
        invalidate();
    }

    @Override
    public final void onClick(View v) {
        // Only an item that is still truncated (selectedIndex > 0) reacts; it clears the
        // look-and-feel, invalidates the component and stops taking clicks, so expansion happens
        // once.
        if (!expanded && ((TextItem) element).selectedIndex > 0) {
            expanded = true;
            element.setLookAndFeel(null);
            element.invalidateAll();
            setClickable(false);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Without a look-and-feel the view draws as an ordinary TextView.
        if (element.getLookAndFeel() != null) {
            Graphics renderGraphics = renderer.createGraphics(
                getWidth(), getHeight());
            renderGraphics.setTarget(canvas);
            // The lines are rebuilt when the view's size differs from the last layout or markDirty
            // was called.
            if (cachedWidth != getWidth() || getHeight() != cachedHeight
                || needsLayout) {
                needsLayout = false;
                String rawText;
                TextItem textItem = (TextItem) element;
                rawText = textItem.getText();
                // Unless expanded, selectedIndex is the limit passed to truncateText. The More...
                // marker is added only when truncation shortened the text, so a text that already
                // fits shows no marker.
                if (!expanded && textItem.selectedIndex > 0) {
                    String trucText =
                        ScreenHelper.getInstance().truncateText(rawText,
                            textItem.selectedIndex);
                    if (!trucText.equals(rawText)) {
                        trucText = trucText + "<blue> More... </blue>";
                    }
                    rawText = trucText;
                }
                // pW and pH keep the size from before the layout so the check below can tell
                // whether the new layout changed it.
                int pW = cachedWidth;
                int pH = cachedHeight;
                Vector items =
                    layoutText(rawText, getWidth(), getHeight(), textItem.getBorder(),
                        textItem.getTextStyle(), false);
                textItem.setSubItems(items);
                // relayout only when the text no longer fits the current size
                if (pW == cachedWidth && pH == cachedHeight) {
                    // If the layout size is unchanged, the cache takes the view's real size so the
                    // next onDraw skips the rebuild; if it changed, the parent is asked to measure
                    // again.
                    cachedWidth = getWidth();
                    cachedHeight = getHeight();
                } else {
                    requestLayout();
                }
            }
            // The look-and-feel draws the sub-items just stored by setSubItems through the
            // canvas-backed Graphics.
            element.getLookAndFeel().onShow(renderGraphics, element);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A change from isLandscape() clears both caches, so the text is laid out again for the
        // new orientation.
        int currentScale = ScreenHelper.getInstance().isLandscape();
        if (currentScale != lastScale) {
            cachedHeight = 0;
            cachedWidth = 0;
        }
        lastScale = currentScale;

        if (element.getLookAndFeel() != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int prefWidth;

            // Integer.MAX_VALUE, Integer.MAX_VALUE - 1 and values of 0 or less from getHeight() all
            // mean no preferred width (0).
            if (element.getHeight() == Integer.MAX_VALUE
                || element.getHeight() == 2147483646
                || element.getHeight() <= 0) {
                prefWidth = 0;
            } else {
                prefWidth = element.getHeight();
            }

            // EXACTLY takes the spec size. AT_MOST takes the preferred width if it is nonzero and
            // fits, otherwise the limit. UNSPECIFIED reuses the last layout width, or the spec
            // size before any layout. Example: AT_MOST 300 gives 200 for a preferred width of 200
            // and 300 for a preferred width of 0.
            if (widthMode == MeasureSpec.EXACTLY) {
                prefWidth = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                prefWidth = widthSize >= prefWidth && prefWidth != 0
                    ? prefWidth : widthSize;
            } else {
                prefWidth = cachedWidth != 0 ? cachedWidth : widthSize;
            }

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int prefHeight;

            // The component's getWidth() serves as the preferred height, less the getX() + getY()
            // allowance; the same special values as for the width mean none.
            if (element.getWidth() == Integer.MAX_VALUE || element.getWidth() == 2147483646
                || element.getWidth() <= 0) {
                prefHeight = 0;
            } else {
                prefHeight =
                    element.getWidth() - element.getX() - element.getY();
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                prefHeight = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                prefHeight = heightSize >= prefHeight && prefHeight != 0
                    ? prefHeight
                    : heightSize;
                // After the AT_MOST clamp, a smaller positive cached layout height wins, so the
                // view shrinks to its text. Example: limit 500, no preferred height and a cached
                // height of 120 give 120.
                prefHeight =
                    (prefHeight > cachedHeight && cachedHeight > 0)
                        ? cachedHeight
                        : prefHeight;
            } else {
                prefHeight = cachedHeight != 0 ? cachedHeight : heightSize;
            }

            // Text is laid out here only before the first layout, after a cache reset or after
            // markDirty; otherwise the sizes come from the caches above.
            if (cachedWidth == 0 || cachedHeight == 0 || needsLayout) {
                needsLayout = false;
                String rawText;
                TextItem textItem = (TextItem) element;

                rawText = textItem.getText();

                if (!expanded && textItem.selectedIndex > 0) {
                    String trucText =
                        ScreenHelper.getInstance().truncateText(rawText,
                            textItem.selectedIndex);
                    if (!trucText.equals(rawText)) {
                        trucText = trucText + "<blue> More... </blue>";
                    }
                    rawText = trucText;
                }
                // no height limit known yet
                if (prefHeight == 0) {
                    prefHeight = Integer.MAX_VALUE;
                }

                Vector items =
                    layoutText(
                        rawText,
                        prefWidth,
                        prefHeight,
                        textItem.getBorder(), textItem.getTextStyle(), false);
                textItem.setSubItems(items);
                // AT_MOST keeps the smaller of the laid-out and allowed heights, EXACTLY writes
                // the given height into the cache, and UNSPECIFIED uses the laid-out height.
                if (heightMode == MeasureSpec.AT_MOST) {
                    prefHeight =
                        cachedHeight < prefHeight ? cachedHeight : prefHeight;
                } else if (heightMode == MeasureSpec.EXACTLY) {
                    prefHeight = cachedHeight = prefHeight;
                } else {
                    prefHeight = cachedHeight;
                }

                // A height still at the MAX_VALUE no-limit value is reported as 0 rather than as a
                // huge size.
                if (prefHeight == Integer.MAX_VALUE) {
                    prefHeight = 0;
                }

                // EXACTLY stores the spec width as the cache. AT_MOST keeps the allowed width when
                // the text needs at least that much, and otherwise uses the laid-out width.
                // UNSPECIFIED uses the laid-out width.
                if (widthMode == MeasureSpec.EXACTLY) {
                    prefWidth = cachedWidth = widthSize;
                } else {
                    prefWidth = widthMode == MeasureSpec.AT_MOST
                        && cachedWidth >= prefWidth ? prefWidth : cachedWidth;
                }
            }
            setMeasuredDimension(prefWidth, prefHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // The release counts only inside a band from getHeight() minus the border renderer's
        // descent plus 5, down to 5 pixels below the view. Example: height 100 and descent 20
        // accept y from 85 to 105. The event always goes on to TextView afterwards.
        int action = event.getAction();
        float y = event.getY();
        event.getX();
        // a tap on the last line expands the truncated text
        if (action == MotionEvent.ACTION_UP
            && getHeight() + 5 >= y
            && y >= getHeight() - element.getBorder().getDescent() + 5) {
            if (!expanded && ((TextItem) element).selectedIndex > 0) {
                expanded = true;
                // Clearing both caches makes the next onMeasure lay out the full, untruncated
                // text.
                requestLayout();
                cachedHeight = 0;
                cachedWidth = 0;
                invalidate();
                setClickable(false);
            }
        }
        return super.onTouchEvent(event);
    }
}

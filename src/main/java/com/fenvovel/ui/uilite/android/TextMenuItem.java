package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.ui.uilite.BaseWidget;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.ItemIndexer;
import com.fenvovel.ui.uilite.android.inner.ActionItemView;
import com.fenvovel.ui.uilite.text.RichText;

import java.util.Vector;

/**
 * This class implements a text menu item of the UI framework that handles
 * menu interaction when selected.
 */
public class TextMenuItem extends BaseWidget implements ExtendedItem {
    /**
     * Set only when the text contains markup, and capped at three RichText lines.
     */
    protected Vector lines;
    private TextRenderer textFont;
    private int padding = 0;
    /**
     * setItemVisible clears this, and nothing in this class sets it back.
     */
    private boolean multiLine = true;
    private Display2 normalIcon, activeIcon;
    private TextRenderer lineFont;

    /**
     * Constructor of String menu item
     *
     * @param id            - identifier of the menu item
     * @param text          - caption of the extended item
     * @param context       - the context of the item
     * @param scopeProvider - the Toolkit instance to create
     *                      the display
     * @param icon1         - icon shown in focused state
     * @param icon2         - icon shown in normal state
     */
    public TextMenuItem(int id,
                           String text,
                           Context context,
                           Toolkit scopeProvider,
                           Display2 icon1,
                           Display2 icon2) {
        super(id, text, context, scopeProvider);
        setBounds(8, 0, 0, 0);
        super.layoutFlags = 0;

        // getIconForState(true) returns normalIcon, so icon1 is the focused-state icon, as the
        // parameter docs state.
        normalIcon = icon1;
        activeIcon = icon2;

        // The descent of this renderer is the line step used when painting multi-line text.
        lineFont = scopeProvider.createRenderer(4);

        setHeight(Integer.MAX_VALUE);
        setX(Integer.MAX_VALUE - 1);

        parseTextLines();
    }

    /**
     * Compute the left offset of the text, including the leading index when
     * the list is expanded.
     *
     * @param notdecided - True if the item has a focus or need paint in focused state.
     */
    private int setChecked(boolean notdecided) {
        int result = 0;

        result = super.layoutFlags;

        // Starts from layoutFlags, which the constructor sets to 0. When the list is expanded, the
        // width of the numbering such as "1. " plus the alignment gap is added. The default
        // renderer is used when lineFont is null.
        if (listener.isExpanded()) {
            TextRenderer r = lineFont;
            if (r == null) {
                r = resourceLoader.createDefaultRenderer();
            }

            // +1 is used to compensate the indicator offset index (started from 0)
            result += (r.stringWidth((((ItemIndexer) listener).dispatchEvent(this) + 1) + ". ") + getAlignment());
        }

        return result;
    }

    /**
     * Any '<' or '&' counts as markup. text must not be null.
     */
    protected static boolean hasMarkup(String text) {
        return (text.contains("<") || text.contains("&"));
    }

    /**
     * Get the root metrics style from ui framework
     *
     * @return MetricsProvider object set by the lnf module
     */
    private MetricsProvider getLnf() {
        return listener.getRootStyle();
    }

    /**
     * Retrieve the left offset of the text including the state icon
     *
     * @param selected - True if the item should be painted in highlight
     * @return The offset of the text
     */
    private int getContentWidth(boolean selected) {
        // The text offset is the numbering offset, plus the state icon's width and the alignment
        // gap when an icon exists.
        int result = setChecked(selected);
        Display2 img = getIconForState(selected);

        if (img != null) {
            result += img.getWidth() + getAlignment();
        }

        return result;
    }

    @Override
    public final boolean isLeaf() {
        return super.isVisible();
    }

    @Override
    protected void createInnerView() {
        innerView = new ActionItemView(context,
                this,
                resourceLoader,
                listener);
    }

    protected final void paintIcon(Graphics ctx, boolean selected) {
        MetricsProvider style = getLnf();
        // The look-and-feel image is drawn when present. Otherwise the area is filled with the
        // state colour, unless that colour is transparent.
        Display2 icon = style.getMinWidth(selected);

        int height = getItemHeight(selected);
        int width = getScrollOffset();

        if (icon != null) {
            ctx.drawImage(icon, 0, 0, 20);
        } else {
            int color = style.getMinHeight(selected);
            if (!resourceLoader.isTransparent(color)) {
                ctx.setColor(color);
                ctx.fillRect(0, 0, width, height);
            }
        }
    }

    @Override
    public void paintNode(Graphics g, boolean focused, boolean isLandscape, int multiLine) {
        Display2 icon = getIcon(isLandscape);

        if (icon != null) {
            g.drawImage(icon, 0, 0, 20);
        } else {
            paintIcon(g, isLandscape);
        }

        int offsetX = (icon != null ? icon.getWidth() : getScrollOffset());
        int offsetY = getItemHeight(isLandscape);

        int width = getPaddingLeft();
        // This is a line count, not pixels: the number of wrapped lines in multi-line mode, else
        // 1.
        int height = (lines != null && this.multiLine ? lines.size() : 1);

        TextRenderer defFont = getBorder();

        // The line font is rebuilt on every paint to match the current renderer's ascent.
        textFont = resourceLoader.createRendererSized(9, defFont.getAscent());

        Display2 iconm = getIconForState(isLandscape);
        MetricsProvider style = getLnf();
        int color = (isVisible() ? style.getPadding(isLandscape) : style.getStyleCount());

        g.setColor(color);
        g.setFont(defFont);

        if (iconm != null) {
            int row_height = offsetY / 2;
            g.drawImage(iconm, setChecked(isLandscape), row_height, 6);
        }

        parseTextLines();

        text.indexOf("<bold>");
        // This is the width left for the text, and it is reduced further by the state icon and
        // numbering below.
        int scaledPadding = offsetX - width - paddingRight - 4;

        if (iconm != null) {
            scaledPadding -= (iconm.getWidth() + setChecked(isLandscape));
        }

        int calcHeight = 0;

        // The text block height is the line count times the descent. For example, 3 lines with
        // descent 4 give 12, which centres at 14 inside a 40 px item.
        for (int i = 0; i < height; i++) {
            calcHeight += lineFont.getDescent();
        }

        int topOffsetY = (offsetY - calcHeight) / 2;

        // When the text is taller than the item, it starts at the top instead of above it.
        if (topOffsetY < 0) {
            topOffsetY = 0;
        }

        int originX = getContentWidth(isLandscape);

        // The origin shift is undone after drawing on the last line, so the two calls must stay
        // paired.
        g.translate(originX, 0);
        g.clipRect(0, 0, getScrollOffset() - getContentWidth(isLandscape) - 4, offsetY);

        TextRenderer rendererChosen = getBorder();

        if (rendererChosen == null) {
            rendererChosen = g.getTextRenderer();
        }

        if (lines != null && this.multiLine) {
            for (int i = 0; i < height; i++) {
                RichText line = (RichText) lines.elementAt(i);

                line.drawText(g, width, topOffsetY, rendererChosen, textFont, scaledPadding, resourceLoader);
                topOffsetY += lineFont.getDescent();
            }
        } else {
            // Single-line text is ellipsized to fit the available width.
            g.drawString(TextPageLoader.ellipsize(text, scaledPadding, rendererChosen, false), width, topOffsetY, 20);
        }

        g.resetClip();
        g.translate(-originX, 0);
    }

    /**
     * Set the associate content handler of the extended menu item
     *
     * @param c - The view that implements the ContentHandler.
     */
    @Override
    public final void attachTree(Tree c) {
        super.attachTree(c);

        if (innerView != null) {
            if (innerView instanceof ActionItemView) {
                ((ActionItemView) innerView).handler = c;
            }
        }
    }

    /**
     * Set the text of the extended item
     *
     * @param text - The caption of the component.
     */
    @Override
    public final void setText(String text) {
        boolean valid = false;

        // The view is refreshed only when earlier text existed and differs. The first assignment
        // and identical text skip the refresh, but the lines are always parsed again.
        if (super.text != null) {
            if (!super.text.equals(text)) {
                valid = true;
            }
        }

        super.text = text;
        extent = 0;

        if (valid) {
            innerView.refresh();
        }

        parseTextLines();
    }

    @Override
    public final void revalidate() {
        super.revalidate();

        primaryIcon = null;
        activeIcon = null;
    }

    @Override
    public final void setIcons(Display2 icon1, Display2 icon2) {
        normalIcon = icon1;
        activeIcon = icon2;
    }

    @Override
    public final Display2 getImage(boolean isLandscape) {
        Display2 image = resourceLoader.createDisplay(getPreferredHeight(isLandscape), 0, resourceLoader.getResources());

        if (image == null) {
            image = super.getImage(isLandscape);
        }

        return image;
    }

    /**
     * Retrieve parent container of the item
     *
     * @return The container that contains the item
     */
    @Override
    public final Container getParent() {
        return parentContainer;
    }

    /**
     * Retrieve the components of the given group
     *
     * @param index - The index of the group
     * @return The components of the group
     */
    @Override
    public final UiComponent[] getItems(int index) {
        // An index outside the groups throws ArrayIndexOutOfBoundsException.
        return itemGroups[index];
    }

    /**
     * Retrieve the height of the item from its icon.
     *
     * @param isLandscape - True if the item has a focus or need paint in focused state.
     * @return The height of the item
     */
    @Override
    public final int getItemHeight(boolean isLandscape) {
        int iconId = getPreferredHeight(isLandscape);

        // An id of -1 means there is no resource. The fallbacks are getIcon, then the superclass
        // height when no icon has a canvas.
        Display2 icon = (iconId != -1 ? resourceLoader.createDisplay(iconId, 0, resourceLoader.getResources()) : null);

        if (icon == null || icon.getCanvas() == null) {
            icon = getIcon(isLandscape);
        }

        return (icon != null && icon.getCanvas() != null ? icon.getHeight() : super.getItemHeight(isLandscape));
    }

    /**
     * Make itself focused & trigger the layout
     */
    @Override
    public void layout() {
        // Focus is requested only when the view is attached and focusable. pendingFocus is set in
        // every case.
        if (getViewWrapper() != null
                && getViewWrapper().getPrimaryView() != null
                && getViewWrapper().getPrimaryView().isFocusable()
                && getViewWrapper().getPrimaryView().getRootView() != null) {
            getViewWrapper().getPrimaryView().requestFocusFromTouch();
        }

        pendingFocus = true;
    }

    /**
     * Get the associate icon of the menu item. Icon of this type of extended
     * item should be rendered on left
     *
     * @return The image
     */
    public Display2 getIcon(boolean isLandscape) {
        Display2 icon = null;

        if (getPreferredHeight(isLandscape) != -1) {
            icon = resourceLoader.createDisplay(getPreferredHeight(isLandscape), 0, resourceLoader.getResources());
        }

        // Falls back to the look-and-feel image when no resource icon exists.
        return icon == null ? listener.getRootStyle().getMinWidth(isLandscape) : icon;
    }

    /**
     * Trigger the menu item callback by setting the control back to menu item
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item, View view) {
        Model container = getModel();
        // The menu item's id travels as the event's count to the model's event handler.
        InputEvent e = resourceLoader.createEvent(1,
                item.getItemId(),
                0,
                container);

        container.getListener().accept(e);
        // After dispatch, the view gives up touch focus. Returning true marks the click as
        // handled.
        view.setFocusableInTouchMode(false);
        view.clearFocus();
        return true;
    }

    protected final Display2 getIconForState(boolean focused) {
        return (focused ? normalIcon : activeIcon);
    }

    /**
     * The argument is ignored, so any call turns multi-line rendering off.
     */
    @Override
    public final void setItemVisible(boolean v) {
        // Turns off multi-line rendering.
        this.multiLine = false;
    }

    /**
     * Layout Menu item's text line. It extracts the lines of a text that
     * contains mark up.
     */
    protected void parseTextLines() {
        // Null or empty text becomes a single space, and lines is kept only for text with markup.
        lines = null;
        if (text == null || text.length() == 0) {
            text = " ";
        } else if (hasMarkup(text)) {
            lines = TextPageLoader.wrapText(text, -1, getBorder(), textFont);

            // Lines are removed from the end. For example, five wrapped lines keep only the first
            // three.
            if (lines != null && lines.size() > 3) {
                for (int i = lines.size() - 1; i >= 3; i--) {
                    lines.removeElementAt(i);
                }
            }
        }
    }
}

package com.fenvovel.ui.uilite.android.route;

import android.content.Context;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.android.inner.nav.RouteNavItemView;
import com.fenvovel.ui.uilite.android.nav.NavBaseView;
import com.fenvovel.ui.uilite.route.RouteItem;

/**
 * A row of a route list, drawn in columns. Built with header texts, it is the list's header row;
 * RouteStepItem and RouteNameItem draw the route's rows.
 */
public class RouteListItem extends NavBaseView implements RouteItem {
    /**
     * Column widths and text anchors, one per column.
     */
    protected int[] widths;
    protected int[] alignments;

    /**
     * The view that draws this row and tells its route list which row is clicked.
     */
    protected RouteNavItemView parentComponent;

    private String[] headerTexts;
    private RouteListView list;
    private int cachedWidth;

    /**
     * A route row.
     */
    public RouteListItem(int id, int order, Context context, Toolkit tk) {
        super(id, context, tk);
        setIndex(order);
        parentComponent = new RouteNavItemView(context, this, tk);
        navView = parentComponent;
        widths = new int[2];
        alignments = new int[2];
    }

    /**
     * The header row, one column a text.
     */
    public RouteListItem(int id, String[] headerTexts, Context context, Toolkit tk) {
        this(id, 0, context, tk);
        this.headerTexts = headerTexts == null ? new String[0] : headerTexts;
        widths = new int[this.headerTexts.length];
        alignments = new int[this.headerTexts.length];
        updateLayout();
        // its height (setWidth sets it in these components): a line of its texts (getDescent gives the
        // font's line spacing) with a margin, as the header has no row image to measure by
        setWidth(resourceLoader.createRenderer(5).getDescent() * 3 / 2);
    }

    /**
     * Draws the header texts, each centred in its column.
     */
    @Override
    public void paint(Graphics g) {
        if (headerTexts == null) {
            return;
        }
        updateLayout();
        TextRenderer previous = g.getTextRenderer();
        int color = g.getColor();
        TextRenderer textRenderer = resourceLoader.createRenderer(5);
        g.setFont(textRenderer);
        g.setColor(getTextColor(false));
        int x = 0;
        for (int i = 0; i < headerTexts.length; i++) {
            String text = ScreenHolder.getScreen().ellipsize(headerTexts[i], widths[i] - 4, textRenderer, false);
            g.drawString(text, x + widths[i] / 2, getItemHeight() / 2, alignments[i]);
            x += widths[i];
            if (i < headerTexts.length - 1) {
                drawDivider(g, x, 0, x, getItemHeight());
            }
        }
        g.setFont(previous);
        g.setColor(color);
    }

    /**
     * Splits the screen width evenly among the header's columns.
     */
    protected void updateLayout() {
        int screenWidth = ScreenHolder.getScreen().getWidth();
        if (headerTexts == null || headerTexts.length == 0 || cachedWidth == screenWidth) {
            return;
        }
        cachedWidth = screenWidth;
        for (int i = 0; i < widths.length; i++) {
            widths[i] = screenWidth / widths.length;
            // centred text
            alignments[i] = 3;
        }
    }

    /**
     * Draws a divider line, keeping the current color.
     */
    protected final void drawDivider(Graphics g, int x1, int y1, int x2, int y2) {
        int color = g.getColor();
        g.setColor(0xffc0c0c0);
        g.drawLine(x1, y1, x2, y2);
        g.setColor(color);
    }

    /**
     * The text colour for the selected or the normal state (white and black unless set through
     * setLocationAt).
     */
    public int getTextColor(boolean selected) {
        return getPreferredWidth(selected);
    }

    /**
     * A row is selected while its view has focus or while its list holds it as the selected item.
     */
    public final boolean isSelected() {
        return (parentComponent != null && parentComponent.hasFocus())
                || (list != null && list.getFocused() == this);
    }

    /**
     * The height of the row's view.
     */
    public final int getItemHeight() {
        return parentComponent == null ? 0 : parentComponent.getHeight();
    }

    /**
     * The width of a column.
     */
    @Override
    public final int getValueAt(int column) {
        return widths == null || column < 0 || column >= widths.length ? 0 : widths[column];
    }

    /**
     * The number of columns.
     */
    @Override
    public final int getLength() {
        return widths == null ? 0 : widths.length;
    }

    /**
     * Set the route list holding this row; its view reports clicks to it.
     */
    public final void setList(RouteListView list) {
        this.list = list;
        if (parentComponent != null) {
            parentComponent.routeListener = list;
        }
    }

    /**
     * Drops the row's view, list and columns.
     */
    public final void release() {
        setList(null);
        parentComponent = null;
        list = null;
        widths = null;
        alignments = null;
        revalidate();
    }
}

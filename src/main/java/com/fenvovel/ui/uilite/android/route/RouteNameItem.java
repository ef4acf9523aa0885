/*
 * Renders one route-list row in two columns and reacts to taps on the first column. The left
 * column shows a status icon chosen from the color passed in, or a fixed alternate icon, plus the
 * via label and, when a trailing item exists, an extra badge. The right column shows the main
 * text, the route name in parentheses when room remains, and the trailing item's icon with its
 * label and an optional selection indicator. updateLayout splits the screen width between the
 * columns when the width changes. A release inside the first column marks this item selected in
 * the owning RouteListView and sends an event to the model's listener.
 */
package com.fenvovel.ui.uilite.android.route;

import android.content.Context;
import android.view.MotionEvent;

import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.route.RouteSegmentList;

public final class RouteNameItem extends RouteListItem {
    private String mainText;
    private String routeName;
    private String iconLabel;
    private Component trailingItem;
    private boolean selectable;
    /**
     * Screen width last used by updateLayout; it starts at 0, so the first call computes widths
     * unless the screen width is also 0.
     */
    private int cachedWidth;
    /**
     * Compared in paint against three exact values to pick the status icon.
     */
    private int statusColor;
    private boolean useAltIcon;

    public RouteNameItem(int id, int itemIndex, String routeName, String alternateName,
            String viaName, int color, boolean selectIcon, Component trailingItem,
            boolean showSecondIcon, Context context, Toolkit tk) {
        super(id, itemIndex, context, tk);
        setImages(tk.createDisplay(3, 0, tk.getResources()),
                tk.createDisplay(4, 0, tk.getResources()));

        // Nulls become empty strings, so paint never ellipsizes null or concatenates it into the
        // parenthesized route name.
        this.routeName = routeName == null ? "" : routeName;
        this.mainText = alternateName == null ? "" : alternateName;
        this.iconLabel = viaName == null ? "" : viaName;
        statusColor = color;
        this.selectable = selectIcon;
        this.trailingItem = trailingItem;
        useAltIcon = showSecondIcon;

        updateLayout();

    }

    @Override
    public final void paint(Graphics g) {

        TextRenderer previous = g.getTextRenderer();
        int color = g.getColor();
        TextRenderer textRenderer = resourceLoader.createRenderer(5);
        g.setFont(textRenderer);
        g.setColor(0xff000000);

        // the status color selects the icon behind the first column
        int iconKey = 267;
        // The first value also switches the drawing color used for the via label drawn next.
        if (statusColor == 0xffff0000) {
            iconKey = 270;
            g.setColor(0xffffffff);
        } else if (statusColor == 0xffffa500) {
            iconKey = 269;
        } else if (statusColor == 0xfffff500) {
            iconKey = 268;
        }

        // Overrides any icon chosen from statusColor.
        if (useAltIcon) {
            iconKey = 10903;
        }

        Display2 statusIcon = resourceLoader.createDisplay(iconKey, 0, resourceLoader.getResources());
        if (statusIcon != null) {
            // Halving centers the icon in the first column; for example, a 60 px column and a 40
            // px icon give x = 10.
            g.drawImage(statusIcon, (widths[0] - statusIcon.getWidth()) >> 1,
                    (getItemHeight() - statusIcon.getHeight()) >> 1, 20);
        }
        // The via label is cut to the column width minus 4 and placed at the column's center.
        g.drawString(ScreenHolder.getScreen().ellipsize(iconLabel, widths[0] - 4, textRenderer, false),
                widths[0] / 2, getItemHeight() / 2, alignments[0]);
        if (trailingItem != null) {
            // The badge sits in the first column's bottom-right corner, 6 px from the divider and
            // 4 px from the bottom.
            Display2 icon = ComponentRegistry.getInstance().getComponent(
                    10910);
            g.drawImage(icon, widths[0] - icon.getWidth() - 6, getItemHeight() - icon.getHeight() - 4,
                    20);
        }

        drawDivider(g, widths[0], 0, widths[0], getItemHeight());

        // Space reserved at the right of the second column: the indicator width plus 4, the icon
        // width plus 4, and 4 more if either exists. For example, a 20 px indicator and a 30 px
        // icon reserve 24 + 34 + 4 = 62.
        int trailingWidth = 0;
        Display2 indicator = null;
        if (selectable) {
            indicator = resourceLoader.createDisplay(266, 0, resourceLoader.getResources());
            trailingWidth += indicator.getWidth() + 4;
        }

        Display2 icon = null;
        String label = "";
        if (trailingItem != null) {
            icon = trailingItem.getImage(false);
        }
        if (icon != null) {
            trailingWidth += icon.getWidth() + 4;
            // The label is read only when an icon exists; the cast requires trailingItem to be a
            // TextComponent.
            label = ((TextComponent) trailingItem).getLabel();
        }

        if (indicator != null || icon != null) {
            trailingWidth += 4;
        }

        TextRenderer trailingRender = resourceLoader.createRenderer(5);
        g.setFont(trailingRender);
        g.setColor(getTextColor(isSelected()));
        String text = ScreenHolder.getScreen().ellipsize(mainText,
                widths[1] - trailingWidth, trailingRender, false);
        // Width of the possibly shortened main text, so the route name can start right after it.
        int mText = trailingRender.stringWidth(text);
        g.drawString(text, widths[0] + 4, getItemHeight() / 2, alignments[1]);

        text = " (" + this.routeName + ")";

        // The route name is drawn only if it fits in what remains. For example, a 260 px column
        // minus 62 leaves 198; main text of 150 plus a 40 px name is 190, so it is drawn.
        if (resourceLoader.createRenderer(5).stringWidth(text) + mText < (widths[1] - trailingWidth)) {

            if (isSelected()) {
                g.setColor(0xffffffff);
            } else {
                g.setColor(0xff2f99fd);
            }

            g.drawString(text, widths[0] + 4 + mText, getItemHeight() / 2, alignments[1]);
        }

        // When an icon exists, the indicator shifts left by the icon width plus 4.
        int labelWidth = 0;
        if (icon != null) {
            labelWidth = icon.getWidth() + 4;
            g.drawImage(icon, widths[0] + widths[1] - icon.getWidth() - 12,
                    (getItemHeight() - icon.getHeight()) / 2, 20);
            if (trailingItem != null) {
                g.setColor(trailingItem.getTextColor(true));
            } else {
                g.setColor(0xff000000);
            }
            int x = widths[0] + widths[1] - icon.getWidth() - 12;
            // label centered on the trailing icon
            text = label;
            // The label is centered horizontally on the icon; vertically it uses the descent plus
            // a 3 px offset.
            g.drawString(text, (icon.getWidth() - g.getTextRenderer().stringWidth(text)) / 2 + x,
                    (getItemHeight() - g.getTextRenderer().getDescent()) / 2 + 3, 20);

        }

        if (null != indicator) {
            // For example, with columns totaling 480, a 34 px icon slot and a 20 px indicator, x =
            // 480 - 34 - 12 - 20 = 414.
            g.drawImage(indicator, widths[0] + widths[1] - labelWidth - 12 - indicator.getWidth(),
                    (getItemHeight() - indicator.getHeight()) / 2, 20);
        }

        g.setFont(previous);
        g.setColor(color);
    }

    @Override
    protected final void updateLayout() {
        int screenWidth = ScreenHolder.getScreen().getWidth();
        // Widths are recomputed only when the screen width differs from the last one used.
        if (cachedWidth == screenWidth) {
            // no refresh
            return;
        }
        cachedWidth = screenWidth;

        // update layout
        if (null != widths) {
            int eachWidth = cachedWidth;
            // The first column is as wide as registry image 10903, and the second takes the rest;
            // a 480 px screen and a 72 px image give 72 and 408.
            widths[0] = ComponentRegistry.getInstance().getComponent(10903)
                    .getWidth();
            widths[1] = eachWidth - widths[0];
        }
        if (null != alignments) {
            alignments[0] = 3;
            alignments[1] = 6;
        }

    }

    @Override
    public final boolean handleTouch(MotionEvent event) {
        boolean handled = false;

        int px = (int) event.getX();
        int py = (int) event.getY();
        // Only a release counts, and only after widths exist; the x range includes both 0 and
        // widths[0].
        if (event.getAction() == MotionEvent.ACTION_UP && widths != null) {
            if (px >= 0 && px <= widths[0]) {
                Model model = getModel();
                InputEvent imItem = resourceLoader.createEvent(2, 0,
                        -2, model);
                // The event carries the touch x and y and this item, so the listener gets the
                // coordinates and the source row.
                imItem.setModifiers(px);
                imItem.setFlags(py);
                imItem.setExtra(this);
                // A null parent gives no list.
                RouteSegmentList list = parentComponent == null ? null
                        : parentComponent.routeListener;
                // Selection is stored before the listener runs, so RouteListView.getFocused
                // returns this item during handling.
                if (null != list && list instanceof RouteListView) {
                    ((RouteListView) list).setSelectedItem(this);
                }

                if (null != model) {
                    EventFilter filter = model.getListener();
                    if (null != filter) {
                        filter.accept(imItem);
                    }
                }
                // The tap is consumed even with no model or listener; taps outside the first
                // column return false.
                handled = true;
            }

        }
        return handled;
    }
}

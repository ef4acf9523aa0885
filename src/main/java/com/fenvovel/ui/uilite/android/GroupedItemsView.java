package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.WindowManager;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.StyleSpec;
import com.fenvovel.ui.uilite.inner.LinearContainer;

import java.util.Vector;

/**
 * This class lays out the grouped menu items in a left and a right row.
 */
public final class GroupedItemsView extends ComponentLayout implements LayoutManager {
    /**
     * Holds the left and right table views built by layoutChildren. detach empties it and sets it
     * to null.
     */
    private LinearContainer content;

    /**
     * Constructor of the class
     *
     * @param activity - the context of the views
     * @param factory  - the Toolkit instance to create the View related object
     */
    public GroupedItemsView(Context activity, Toolkit factory) {
        super(activity, factory);
        content = new LinearContainer(activity, this, factory);
    }

    @Override
    public final LayoutComponent getWrapper() {
        return content;
    }

    /**
     * Remove all sub views
     */
    @Override
    public final void detach() {
        // The null check makes a second detach call do nothing.
        if (content != null) {
            content.removeAllViews();
            content = null;
        }
    }

    /**
     * Layout the group of menuItem that displayed on left/right side of the Menu; runs on the UI
     * thread after layoutChildren has set the content
     *
     * @param expandedItems - A container object that contains groups of extended menu items .
     */
    @Override
    public final void bindTo(Container expandedItems) {
        // A null container leaves the current views as they are.
        if (expandedItems != null) {
            // Old tables are cleared first so that running the layout again does not stack a
            // second pair of columns.
            clearViews(content);
            content.setContent(expandedItems);
            expandedItems.refresh();

            int count = expandedItems.countChildren();

            Vector leftChildren = new Vector();
            Vector rightChildren = new Vector();

            // sort the menu item in left/right group
            for (int j = 0; j < count; j++) {
                Component mMenuItem = expandedItems.getChild(j);

                // check if the item should be grouped
                if (mMenuItem.isOpaque()) {
                    // The colour value carries the side flags. 0x10 puts the item on the left and
                    // 0x20 on the right. When both are set, left wins. When neither is set, the
                    // item is skipped.
                    int side = mMenuItem.getColor();

                    if ((side & 0x10) != 0) {
                        // A Container child is flattened: its own children join the column and the
                        // container itself does not.
                        if (mMenuItem instanceof Container) {
                            Container container = (Container) mMenuItem;

                            for (int i = 0; i < container.countChildren(); i++) {
                                Component item = container.getChild(i);
                                item.setVisible(true);
                                leftChildren.addElement(item);
                            }
                        } else {
                            mMenuItem.setVisible(true);
                            leftChildren.addElement(mMenuItem);
                        }
                    } else if ((side & 0x20) != 0) {
                        if (mMenuItem instanceof Container) {
                            Container container = (Container) mMenuItem;

                            for (int i = 0; i < container.countChildren(); i++) {
                                Component item = container.getChild(i);
                                item.setVisible(true);
                                rightChildren.addElement(item);
                            }
                        } else {
                            mMenuItem.setVisible(true);
                            rightChildren.addElement(mMenuItem);
                        }
                    }
                }
            }

            // add the left children to the layout.
            Display2 display = scopeProvider.createDisplay(263,
                    0,
                    scopeProvider.getResources());
            FormTableView tableView = new FormTableView(false, display, display, context, scopeProvider);

            // Both branches below fill every slot, so each left item gets a row.
            FormRowView[] rows = new FormRowView[leftChildren.size()];

            // Calculate the column width and use each populated item to create the FormRowView.
            int w = 0;
            // The full default display width is the budget that the last item in each column takes
            // its share from.
            int constrainedWidth = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
            for (int i = 0; i < leftChildren.size(); ++i) {
                Component c = (Component) leftChildren.elementAt(i);

                if (c instanceof NamedItem) {
                    // The width is the label's rendered width plus 10. For example, a 60 px label
                    // gives a 70 px cell.
                    int width = (((NamedItem) c).getBorder().stringWidth(((NamedItem) c).getLabel())) + 10;

                    // Force the item to take up all remaining space in the row if it is
                    // the last item.
                    if (i == (leftChildren.size() - 1)) {
                        // The last item takes what is left of the display. For example, on a 480
                        // px display with earlier cells of 70 and 90, it gets 320. With a single
                        // item, w is 0 and the item gets the full width.
                        width = constrainedWidth - w;
                        // Only the last left item has its height and padding changed. The right
                        // column below does not do this.
                        c.setHeight(Integer.MAX_VALUE);
                        c.setExplicitWidth(width);
                    } else {
                        w += width;
                    }

                    rows[i] = new FormRowView(c,
                            new StyleSpec(width,
                                    display.getHeight(),
                                    0xffffff,
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    (byte) 1,
                                    (byte) 1,
                                    (byte) 1,
                                    (byte) 1,
                                    true),
                            context,
                            scopeProvider);
                } else {
                    // For components without a label, the scroll offset serves as the cell width.
                    int width = c.getScrollOffset();

                    // Force the item to take up all remaining space in the row if it is
                    // the last item.
                    if (i == (leftChildren.size() - 1)) {
                        width = constrainedWidth - w;
                        c.setHeight(Integer.MAX_VALUE);
                        c.setExplicitWidth(width);
                    } else {
                        w += width;
                    }

                    rows[i] = new FormRowView(c,
                            new StyleSpec(width,
                                    display.getHeight(),
                                    0xffffff,
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    (byte) 1,
                                    (byte) 1,
                                    (byte) 1,
                                    (byte) 1,
                                    true),
                            context,
                            scopeProvider);
                }
            }

            // An empty column adds no table to the layout.
            if (leftChildren.size() > 0) {
                tableView.setRows(rows);
                super.addViewTo(content, tableView.getViewWrapper().getPrimaryView());
            }

            // The right column uses its own display resource and a fresh table. w is reset so that
            // its widths start from zero.
            Display2 rightDisplay = scopeProvider.createDisplay(264,
                    0,
                    scopeProvider.getResources());
            tableView = new FormTableView(false, rightDisplay, rightDisplay, context, scopeProvider);

            rows = new FormRowView[rightChildren.size()];

            // Calculate the column width and use each populated item to create the FormRowView.
            w = 0;
            // Only NamedItem entries get a row here. Any other component leaves its slot in rows
            // null.
            for (int i = 0; i < rightChildren.size(); ++i) {
                Component c = (Component) rightChildren.elementAt(i);

                if (c instanceof NamedItem) {
                    int width = ((NamedItem) c).getBorder()
                            .stringWidth(((NamedItem) c).getLabel())
                            + 10;

                    // Force the item to take up all remaining space in the row if it is
                    // the last item.
                    if (i == (rightChildren.size() - 1)) {
                        width = constrainedWidth - w;
                    } else {
                        w += width;
                    }

                    rows[i] = new FormRowView(c,
                            new StyleSpec(width,
                                    rightDisplay.getHeight(),
                                    0xffffff,
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    c.getPreferredWidth(true),
                                    (byte) 1,
                                    (byte) 1,
                                    (byte) 1,
                                    (byte) 1,
                                    true),
                            context,
                            scopeProvider);
                }
            }

            if (rightChildren.size() > 0) {
                tableView.setRows(rows);
                super.addViewTo(content, tableView.getViewWrapper().getPrimaryView());
            }

            // The source container is detached after its children have been placed into the
            // tables.
            expandedItems.detach();
        }
    }
}

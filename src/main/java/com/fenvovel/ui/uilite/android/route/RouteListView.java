package com.fenvovel.ui.uilite.android.route;

import android.content.Context;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.ui.uilite.android.SoftKeyBar;
import com.fenvovel.ui.uilite.route.RouteSegmentList;

/**
 * Holds a header row above a wrapped container of route items, both added only when the first item
 * arrives.
 */
public final class RouteListView extends ComponentContainer implements RouteSegmentList {
    private RouteListItem headerItem;
    private Component selectedItem;
    private Container itemList;
    private boolean childrenAdded;

    /**
     * @param pid int
     * @param headerStrings String[]
     * @param context Context
     * @param uk Toolkit
     */
    public RouteListView(int pid, String[] headerStrings, Context context, Toolkit uk) {
        super(pid, context, uk);
        setLayoutManager(uk.createLayoutManager(2));

        itemList = uk.createContainer(0);

        // The header is created now but shown only once an item is added, so an empty list shows
        // nothing.
        headerItem = new RouteListItem(0, headerStrings, this.context, resourceLoader);
    }

    @Override
    public final Component getFocused() {
        // An item chosen through setSelectedItem takes precedence over normal container focus.
        if (selectedItem != null) {
            return selectedItem;
        }
        return super.getFocused();
    }

    @Override
    public final Component getSegment(int index) {
        return itemList == null ? null : itemList.getChild(index);
    }

    @Override
    public final void addChild(Component c) {
        // Components that are not RouteListItem are ignored. The first item adds the header, then
        // the wrapper, which fixes their order.
        if (c instanceof RouteListItem) {
            itemList.addChild(c);
            ((RouteListItem) c).setList(this);
            if (!childrenAdded) {
                childrenAdded = true;

                super.addChild(headerItem);

                Container cc = resourceLoader.createWrapperContainer(0);
                cc.addChild((Component) itemList);
                super.addChild((Component) cc);
            }
        }
    }

    /**
     * After this, itemList and headerItem are null: getSegment returns null, getSegmentCount
     * returns 0, getSelectedIndex returns -1, and addChild must not be called.
     */
    @Override
    public final void revalidate() {
        super.revalidate();

        // clear the resources
        if (itemList != null) {
            ((ComponentContainer) itemList).revalidate();
            itemList = null;
        }

        if (headerItem != null) {
            headerItem.release();
            headerItem = null;
        }
    }

    public final void setSelectedItem(Component c) {
        this.selectedItem = c;
        Model model = getModel();
        // only a SoftKeyBar model keeps track of the focused item
        if (model instanceof SoftKeyBar) {
            ((SoftKeyBar) model).focusedItem = c;
        }
    }

    @Override
    public final int getSegmentCount() {
        return itemList == null ? 0 : itemList.countChildren();
    }

    /**
     * index of the focused segment in the route
     * @return int the index, 0 when no segment matches, -1 without a segment list
     */
    @Override
    public final int getSelectedIndex() {
        if (null != itemList) {
            for (int i = 0; i < itemList.countChildren(); i++) {
                if (itemList.getChild(i) instanceof RouteListItem
                        && ((RouteListItem) itemList.getChild(i)).equals(getFocused())) {
                    return i;
                }
            }
            // A return of 0 means either the first item is focused or no item matched.
            return 0;
        }
        return -1;
    }
}

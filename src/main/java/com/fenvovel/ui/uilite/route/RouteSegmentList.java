package com.fenvovel.ui.uilite.route;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;

/**
 * A container holding indexed route segments.
 */
public interface RouteSegmentList extends Container {
    public int getSegmentCount();
    /**
     * Valid indexes run from 0 to getSegmentCount() - 1.
     */
    public Component getSegment(int index);

    default int getItemCount() {
        return getSegmentCount();
    }

    default Component getItem(int index) {
        return getSegment(index);
    }

    /**
     * The focused row's index. RouteListView computes it in getSegmentCount (its doc: "index of the
     * focused segment"); the callers that test getItemCount()/getSegmentCount() >= 2 want the row count.
     */
    default int getSelectedIndex() {
        return getSegmentCount();
    }
}

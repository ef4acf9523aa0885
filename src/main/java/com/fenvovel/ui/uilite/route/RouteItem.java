/*
 * Route row that adds a value lookup by id and a length.
 */
package com.fenvovel.ui.uilite.route;

import com.fenvovel.framework.uilite.Component;

public interface RouteItem extends RouteSegmentItem {
    public int getValueAt(int id);

    public int getLength();
}

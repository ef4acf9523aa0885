package com.fenvovel.ui.uilite.route;

import com.fenvovel.framework.uilite.Component;

/**
 * A row of a route segment list that knows the route step it shows (RouteItem is one).
 */
public interface RouteSegmentItem extends Component {
    /**
     * The step's index, which the factory gives the row as its id.
     */
    default int getStepIndex() {
        return getId();
    }
}

package com.fenvovel.framework.map;

/**
 * An item that can be refreshed.
 *
 */
public interface Refreshable {
    /**
     * MapModel declares a refresh method with the same signature but does not extend this
     * interface.
     */
    void refresh();
}

package com.fenvovel.framework.map;

import java.util.Vector;

/**
 * Provides access to a collection of map items.
 */
public interface ItemSource {
    /**
     * Items come back in a raw Vector, and their element type is not checked.
     */
    Vector getItems();
}

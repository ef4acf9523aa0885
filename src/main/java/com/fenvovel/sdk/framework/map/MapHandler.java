package com.fenvovel.sdk.framework.map;

/**
 * Listener that the host sets on a map view or on its comm service, to be told of the map's
 * status.
 */
public interface MapHandler {
}

package com.fenvovel.sdk.framework.map;

/**
 * Listener that the host sets on a map view or on its comm service, to be told of the map's
 * status. The prefetch engine (MapEngine) is one: the comm loops read stored tiles through it.
 */
public interface MapHandler {
}

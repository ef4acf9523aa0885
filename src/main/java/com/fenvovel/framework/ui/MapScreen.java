package com.fenvovel.framework.ui;

/**
 * A screen that shows the moving map: while one is current, the moving map repaints the map when
 * it switches between GPS and cell location.
 */
public interface MapScreen extends ListView2 {
}

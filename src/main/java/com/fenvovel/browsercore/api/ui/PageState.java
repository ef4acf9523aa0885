/*
 * A layout state keyed by row and column; layouts maps component names to LayoutInfo entries.
 */
package com.fenvovel.browsercore.api.ui;

import java.util.Hashtable;

public final class PageState {
    public int rowIndex;
    public int columnIndex;
    public String value;
    public Hashtable layouts;
}

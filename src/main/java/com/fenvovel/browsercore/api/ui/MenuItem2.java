/*
 * A menu entry record; Widget.buildMenuItems marks separator entries with index -1.
 */
package com.fenvovel.browsercore.api.ui;

public final class MenuItem2 {
    public int index;
    public String label;
    public int spacing = 4;
    public int flags = 0;
    public boolean enabled = true;
}

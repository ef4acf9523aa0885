package com.fenvovel.browsercore.api.ui;

import java.util.Vector;

/**
 * Geometry and extra properties that Widget.applyState pushes onto one component.
 */
public final class LayoutInfo {
    public Vector items;
    // -1234 marks a value that is not set
    public long left = -1234L;
    public long top = -1234L;
    public long width = -1234L;
    public long height = -1234L;
}

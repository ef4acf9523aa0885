/*
 * Creates decorations behind interface types: a ZoomSliderDecoration for a positioned decoration,
 * and a MarkerDecoration with coordinates, text and subtext for a text decoration.
 */
package com.fenvovel.sdk.framework.map.decoration;

import com.fenvovel.sdk.api.map.MapEngine;

public class DecorationFactory
{
    public PositionedDecoration createPositionedDecoration(final MapEngine mapengine)
    {
        return new com.fenvovel.sdk.impl.map.decoration.ZoomSliderDecoration(mapengine);
    }

    public TextDecoration createTextDecoration(final MapEngine mapengine, final int alat, final int alon, final String atext, final String asubtext)
    {
        return new com.fenvovel.sdk.impl.map.decoration.MarkerDecoration(mapengine, alat, alon, atext, asubtext);
    }
}

/*
 * Extends a decoration with text, subtext, font size and alignment.
 */
package com.fenvovel.sdk.framework.map.decoration;

public interface TextDecoration extends Decoration
{
    public String getText();

    public String getSubtext();

    public int getFontSize();

    public int getAlignment();
}

/*
 * Measures and draws text for Graphics: the widths of chars and strings, font metrics and a bold
 * flag, plus access to the underlying font object and image.
 */
package com.fenvovel.framework.ui;

public interface TextRenderer {
    public int getHeight();

    public int charsWidth(char[] ch, int offset, int length);

    public int charWidth(char ch);

    public int stringWidth(String str);

    public void drawChar(char ch, int x, int y, int anchor, Graphics g);

    public int getBaseline();

    public int getAscent();

    public int getDescent();

    public int getLeading();

    public Object getFont();

    public Object getImage();

	public boolean isBold();

	default int measure(String str) {
		return stringWidth(str);
	}

	/**
	 * The height of the given number of lines.
	 */
	default int heightFor(int lines) {
		// For example, 3 lines at a height of 12 give 36; no leading is added between lines.
		return lines * getHeight();
	}
}

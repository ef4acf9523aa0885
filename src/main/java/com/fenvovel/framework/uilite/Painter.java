/*
 * Paints into a rectangle of a Graphics, with or without an image, using colours given as an int
 * array.
 */
package com.fenvovel.framework.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;

public interface Painter {
	void paint(Graphics g, int x, int y, int width, int height);

	void paint(Graphics g, Display2 image, int x, int y, int width, int height);

	void setColors(int[] is);

}

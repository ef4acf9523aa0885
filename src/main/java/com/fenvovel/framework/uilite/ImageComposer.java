/*
 * Builds stretchable images from three parts. composeWidth stacks a top, a tiled middle and a
 * bottom into a bitmap of a given height, and composeHorizontally puts a left, a tiled middle and
 * a right side by side at a given width. Both draw onto an Android Bitmap from ScreenHelper
 * through a Canvas and wrap it in a BitmapImage with the config and factory fields. When a cache
 * is set, they store the result under a key built from the parts' hash codes and the size, so a
 * later call with the same parts and size reuses it.
 */
package com.fenvovel.framework.uilite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.BitmapImage;

public class ImageComposer {
	/**
	 * When null, nothing is cached and each call draws a new bitmap.
	 */
	public ObjectStore cache;
	public BitOps config;
	public Toolkit factory;

	public Display2 composeWidth(Display2 top, Display2 middle, Display2 bottom, int width) {
		return composeWidth(top, middle, bottom, width, 0);
	}

	public Display2 composeWidth(Display2 top, Display2 middle, Display2 bottom, int height, int offsetX) {
		int hashTop = top == null ? 0 : top.hashCode();
		int hashMiddle = middle == null ? 0 : middle.hashCode();
		int hashBottom = bottom == null ? 0 : bottom.hashCode();
		// The key holds the part hash codes, the size and the "w" tag; a null part adds 0, and the
		// tag keeps it apart from composeHorizontally keys.
		String key = hashTop + "~" + hashMiddle + "~" + hashBottom + "~w~" + height;

		Display2 i;
		if (cache == null || !cache.containsKey(key)) {
			// top and bottom must be non-null here; only middle may be null. The top is cut to at
			// most height rows.
			int maxTop = top.getHeight();
			if (maxTop > height) {
				maxTop = height;
			}
			int mh = middle != null ? middle.getHeight() : 0;
			int bh = bottom.getHeight();
			// The result takes the top image's width; any wider part is cut at the bitmap edge.
			int width = top.getWidth();
			ScreenHelper s = ScreenHelper.getInstance();
			Bitmap b = s.createBitmap(width, height);

			Canvas c = new Canvas(b);
			Paint p = new Paint();

			// Top
			c.save();
			c.clipRect(0, 0, width, maxTop);
			c.drawBitmap((Bitmap) top.getCanvas(), 0, 0, p);
			c.restore();

			// Bottom
			int bO = height - bh - 1;

			// Middle
			if (middle != null) {
				c.save();
				c.clipRect(0, 0, width, bO);
				// Covers rows maxTop to bO, with the clip cutting the last slice; e.g. maxTop 20,
				// mh 15, bO 89 gives 69/15+1 = 5 slices at y 20 to 80. mh must be above 0.
				int maxSlices = (bO - maxTop) / mh + 1;
				for (int slice = 0; slice < maxSlices; slice++) {
					c.drawBitmap((Bitmap) middle.getCanvas(), 0, slice * mh + maxTop, p);
				}
				c.restore();
			}

			// bO is height - bh - 1, so with height 100 and bh 10 the bottom fills rows 89 to 98.
			c.drawBitmap((Bitmap) bottom.getCanvas(), 0, bO, p);

			i = new BitmapImage(b, config, factory);
			if (cache != null) {
				// A failing put is ignored; the new image is still returned.
				try {
					cache.put(key, i);
				} catch (Exception e2) {
				}
			}
		} else {
			// A hit returns the stored image as it is, without drawing.
			i = (Display2) cache.get(key);
		}

		return i;
	}

	/**
	 * Lays the images side by side, as composeHorizontally does.
	 */
	public Display2 composeHeight(Display2 leftImage, Display2 middle, Display2 rightImage, int width) {

		return composeHorizontally(leftImage, middle, rightImage, width);
	}

	public Display2 composeHorizontally(Display2 leftImage, Display2 center, Display2 rightImage, int width) {
		String key;
		Bitmap b;
		Display2 i;
		int hashLeft = leftImage == null ? 0 : leftImage.hashCode();
		int hashMiddle = center == null ? 0 : center.hashCode();
		int hashRight = rightImage == null ? 0 : rightImage.hashCode();
		key = hashLeft + "~" + hashMiddle + "~" + hashRight + "~h~" + width;
		if (cache == null || !cache.containsKey(key)) {
			// All three parts must be non-null; the result's height is the left image's.
			int leftWidth = leftImage.getWidth();
			int centerWidth = center.getWidth();
			int rightWidth = rightImage.getWidth();
			int height = leftImage.getHeight();
			ScreenHelper s = ScreenHelper.getInstance();
			b = s.createBitmap(width, height);
			Canvas c = new Canvas(b);
			Paint p = new Paint();
			c.drawBitmap((Bitmap) leftImage.getCanvas(), 0, 0, p);
			c.save();
			int rO = width - rightWidth;
			c.clipRect(0, 0, rO, height);
			// slices tile the span between the left and right caps
			int maxSlices = (rO - leftWidth) / centerWidth + 1;
			// E.g. width 100, caps 10 wide, centre 30: rO 90, (90-10)/30+1 = 3 slices at x 10, 40,
			// 70, the last clipped at 90.
			for (int slice = 0; slice < maxSlices; slice++) {
				c.drawBitmap((Bitmap) center.getCanvas(), slice * centerWidth + leftWidth, 0, p);
			}
			c.restore();
			c.drawBitmap((Bitmap) rightImage.getCanvas(), rO, 0, p);
			i = new BitmapImage(b, config, factory);
			if (cache != null) {
				try {
					cache.put(key, i);
				} catch (Exception e) {
				}
			}
		} else {
			i = (Display2) cache.get(key);
		}
		return i;
	}

	/** The three images side by side, stretched to width by tiling the middle one. */
	public Display2 stretch(Display2 left, Display2 middle, Display2 right, int width) {
		return composeHorizontally(left, middle, right, width);
	}

	/** The three images stacked, height pixels tall; middle may be null. */
	public Display2 createCompositeImage(Display2 top, Display2 middle, Display2 bottom, int height) {
		return composeWidth(top, middle, bottom, height, 0);
	}

	/**
	 * Sets the cache and the objects each new BitmapImage gets; call it before composing.
	 */
	public void setup(ObjectStore cache, BitOps config, Toolkit factory) {
		this.cache = cache;
		this.config = config;
		this.factory = factory;
	}
}

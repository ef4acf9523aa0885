/*
 * Draws an ImageHolder element's image inside the view, placed by alignment flags read from the
 * element's color. The view's size comes from the element's style, its own dimensions or the
 * image. The constructor's cast means the element must be an ImageHolder. Both onDraw and
 * onMeasure read the image again each time, so a new image appears once refresh posts an
 * invalidate. The view serves as both the primary and the secondary view of its component.
 */
package com.fenvovel.ui.uilite.android.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;

public final class CanvasElementView extends View implements
		ComponentView {

	public CanvasElementView(Context context, Component element,
			Toolkit painterFactory) {
		super(context);
		this.element = (ImageHolder) element;
		this.painterFactory = painterFactory;
	}

	private ImageHolder element;

	private Toolkit painterFactory;

	@Override
	public Component getComponent() {
		return this.element;
	}

	@Override
	public View getPrimaryView() {
		return this;
	}

	@Override
	public View getSecondaryView() {
		return this;
	}

	@Override
	public void refresh() {
		// postInvalidate may be called from any thread; the redraw then happens on the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Display2 image = element.getImage();

		// With no image nothing is drawn and no Graphics is created.
		if (image != null) {
			int targetWidth = getWidth();
			int targetHeight = getHeight();
			Graphics g = painterFactory.createGraphics(targetWidth, targetHeight);
			g.setTarget(canvas);

			// alignment flags: 4/8 pick the horizontal edge, 0x10/0x20 the vertical one, otherwise centered
			int c = element.getColor();

			int x, y;
			int sourceWidth = image.getWidth();
			int sourceHeight = image.getHeight();

			// Example with a view 100 wide and an image 40 wide: flag 4 gives 0, flag 8 gives 60,
			// and neither gives 30. If both are set, 4 wins. An image wider than the view gets a
			// negative offset: 50 in 30, centered, gives -10.
			if ((c & 4) != 0) {
				x = 0;
			} else if ((c & 8) != 0) {
				x = targetWidth - sourceWidth;
			} else {
				x = (targetWidth - sourceWidth) / 2;
			}

			// When both vertical flags are set, 0x10 wins over 0x20.
			if ((c & 0x10) != 0) {
				y = 0;
			} else if ((c & 0x20) != 0) {
				y = targetHeight - sourceHeight;
			} else {
				y = (targetHeight - sourceHeight) / 2;
			}

			g.drawImage(image, x, y, 20);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = 0;
		int measuredHeight = 0;

		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);

		// Width comes from the style when one is set. A style that resolves to null leaves width
		// 0. Otherwise a positive getHeight other than MAX_VALUE and MAX_VALUE-1 is used, else the
		// image width, or 0 with no image.
		IntKey styleKey = ((AndroidComponent) element)
				.getStyle(Component.LOCK_A);
		if (styleKey != null) {
			PropertyBag result = styleKey.handler
					.getProperties(styleKey);
			if (result != null) {
				measuredWidth = (Integer) result
						.get(Component.LOCK_A);
			}
		} else {
			boolean valid = element.getHeight() != Integer.MAX_VALUE
					&& element.getHeight() != 2147483646
					&& element.getHeight() > 0;
			// For example getHeight() of 120 gives width 120, while MAX_VALUE with a 64-wide image
			// gives 64.
			if (valid) {
				measuredWidth = element.getHeight();
			} else {
				Display2 image = element.getImage();
				measuredWidth = image == null ? 0 : image.getWidth();
			}
		}

		mode = MeasureSpec.getMode(heightMeasureSpec);
		size = MeasureSpec.getSize(heightMeasureSpec);

		// Height follows the same rule as width, using getWidth instead of getHeight.
		styleKey = ((AndroidComponent) element)
				.getStyle(Component.LOCK_B);
		if (styleKey != null) {
			PropertyBag result = styleKey.handler
					.getProperties(styleKey);
			if (result != null) {
				measuredHeight = (Integer) result
						.get(Component.LOCK_B);
			}
		} else {
			boolean valid = element.getWidth() != Integer.MAX_VALUE
					&& element.getWidth() != 2147483646
					&& element.getWidth() > 0;
			if (valid) {
				measuredHeight = element.getWidth();
			} else {
				Display2 image = element.getImage();
				measuredHeight = image == null ? 0 : image.getHeight();
			}
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}

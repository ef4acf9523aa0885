/*
 * Base Android View for uilite components that paints the component through a Graphics from the
 * host toolkit and its look and feel, and sizes itself from the component. onMeasure asks
 * measureWidth and measureHeight, which take an exact parent size as is and otherwise try a style
 * value, then the component's own size fields, and finally clamp to an AT_MOST limit. The progress
 * and background views reuse the host and component fields.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;

public class BaseComponentView extends View implements ComponentView {
	protected Toolkit host;
	protected Component component;

	public BaseComponentView(Context context, Component component, Toolkit host) {
		super(context);
		this.host = host;
		this.component = component;
	}

	@Override
	public Component getComponent() {
		return this.component;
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
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Graphics graphics = this.host.createGraphics(getWidth(), getHeight());
		graphics.setTarget(canvas);
		if (this.component.getLookAndFeel() != null) {
			this.component.getLookAndFeel().onShow(graphics, this.component);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	// Integer.MAX_VALUE fills the available space, 2147483646 sizes to the content.
	public int measureWidth(int widthMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		// 1073741824 is MeasureSpec.EXACTLY, so the parent's size wins over everything else.
		if (specMode == 1073741824) {
			result = specSize;
		} else {
			PropertyBag propertyBag;
			// getStyle needs an AndroidComponent; a style key whose property bag exists fixes the
			// width from it.
			IntKey key = ((AndroidComponent) this.component).getStyle(Component.LOCK_A);
			if (key != null) {
				propertyBag = key.handler.getProperties(key);
				if (propertyBag != null) {
					// The bag must hold an Integer under this key, or the cast or unboxing throws.
					result = ((Integer) propertyBag.get(Component.LOCK_A)).intValue();
				} else {
					result = specSize;
				}
			} else if (this.component.getHeight() == Integer.MAX_VALUE || this.component.getHeight() == 2147483646 || this.component.getHeight() <= 0) {
				if (this.component.getHeight() == Integer.MAX_VALUE) {
					result = specSize;
				} else if (this.component.getHeight() == 2147483646 && this.component.getBorder() != null && (this.component instanceof TextComponent) && ((TextComponent) this.component).getLabel() != null) {
					// Text width plus both paddings, e.g. a label of 80 with getPaddingLeft 6 and
					// getHeight2 6 gives 92.
					result = (this.component.getBorder().stringWidth(((TextComponent) this.component).getLabel()) + this.component.getPaddingLeft()) + this.component.getHeight2();
				} else {
					result = specSize;
				}
			} else {
				result = this.component.getHeight();
			}
		}
		// Integer.MIN_VALUE is AT_MOST, e.g. a getHeight of 300 under an AT_MOST 200 spec measures
		// 200.
		if (specMode == Integer.MIN_VALUE && result > specSize) {
			result = specSize;
		}
		return result;
	}

	public int measureHeight(int heightMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specMode == 1073741824) {
			result = specSize;
		} else {
			PropertyBag propertyBag;
			IntKey key = ((AndroidComponent) this.component).getStyle(Component.LOCK_B);
			if (key != null) {
				propertyBag = key.handler.getProperties(key);
				if (propertyBag != null) {
					result = ((Integer) propertyBag.get(Component.LOCK_B)).intValue();
				} else {
					result = specSize;
				}
			} else if (this.component.getWidth() == Integer.MAX_VALUE || this.component.getWidth() == 2147483646 || this.component.getWidth() <= 0) {
				if (this.component.getBorder() != null) {
					// With a border, the height is getX plus getY plus the border's height; a sum
					// of zero or less is replaced by half the border height, e.g. 0 with a border
					// of 16 gives 8 + 16 = 24.
					int value = this.component.getX() + this.component.getY();
					if (value <= 0) {
						value = this.component.getBorder().getHeight() / 2;
					}
					result = value + this.component.getBorder().getHeight();
					// Never below 20, e.g. a border of 10 gives 5 + 10 = 15, which is raised to
					// 20.
					if (result < 20) {
						result = 20;
					}
				} else {
					result = 20;
				}
			} else {
				result = this.component.getWidth();
			}
			if (specMode == Integer.MIN_VALUE && result > specSize) {
				result = specSize;
			}
		}
		return result;
	}
}

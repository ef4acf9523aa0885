/*
 * Backs a text-input component with an EditText. It sizes itself from the component's styles and
 * size values, reports clicks as a DPAD_CENTER key-up to KeyEventHandler, and notifies a TextField
 * of each text change. applyBackground builds a StateDrawable whose slots follow the normal,
 * focused, pressed order that StateDrawable selects by index.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.BitmapImage2;
import com.fenvovel.ui.uilite.KeyEventHandler;
import com.fenvovel.ui.uilite.TextField;
import com.fenvovel.ui.uilite.ViewBackgroundDrawable;

public class TextFieldView extends EditText implements View.OnClickListener, ComponentView {
	private Component element;

	protected Toolkit factory;

	/**
	 * Floor for the computed height when no style or explicit height applies; it is static and
	 * writable, so a change affects every instance measured afterwards.
	 */
	public static int defaultMinHeight = 20;

	public TextFieldView(Context context, Component element, Toolkit factory) {
		super(context);
		// Adds IME_ACTION_DONE to the existing options instead of replacing them.
		this.setImeOptions(this.getImeOptions() | EditorInfo.IME_ACTION_DONE);
		this.element = element;

		this.factory = factory;

		this.setOnClickListener(this);
		// set default text color to black.
		setTextColor(android.graphics.Color.BLACK);
		setHintTextColor(android.graphics.Color.DKGRAY);
	}

	// custom background drawables are currently never used
	private static boolean isCustomDrawable(Display2 tntbg)
	{
		if (tntbg instanceof BitmapImage2) {
			BitmapImage2 _bg = (BitmapImage2) tntbg;
		}

		return false;
	}

	public final Component getComponent() {
		return this.element;
	}

	/**
	 * Does nothing unless both images are given. Because isCustomDrawable returns false, both
	 * images become BitmapDrawables. States are added as normal, focused, pressed, which gives
	 * indices 0, 1 and 2. All of them use WILD_CARD, so the choice rests on StateDrawable picking
	 * an index, not on state matching.
	 */
	public final void applyBackground(Display2 overbg, Display2 bg) {
		if (overbg == null || bg == null)
			return;
		StateDrawable stateDrawable = new StateDrawable();
		Drawable tmpbg, tmpoverbg;

		if (isCustomDrawable(bg)) {
			tmpbg = new ViewBackgroundDrawable(bg, factory, this);
			stateDrawable.addState(StateSet.WILD_CARD, tmpbg);
		} else {

			tmpbg = new com.fenvovel.framework.uilite.android.drawable.BitmapDrawable(bg);
			stateDrawable.addState(StateSet.WILD_CARD, tmpbg);
		}

		// the same drawable fills the focused and the pressed slot
		if (isCustomDrawable(overbg)) {
			tmpoverbg = new ViewBackgroundDrawable(overbg, factory, this);
			stateDrawable.addState(StateSet.WILD_CARD, tmpoverbg);
			stateDrawable.addState(StateSet.WILD_CARD, tmpoverbg);
		} else {

			tmpoverbg = new com.fenvovel.framework.uilite.android.drawable.BitmapDrawable(overbg);
			stateDrawable.addState(StateSet.WILD_CARD, tmpoverbg);
			stateDrawable.addState(StateSet.WILD_CARD, tmpoverbg);
		}

		setBackgroundDrawable(stateDrawable);
	}

	@Override
	public final View getPrimaryView() {
		return this;
	}

	@Override
	public final View getSecondaryView() {
		return this;
	}

	@Override
	public final void refresh() {
		postInvalidate();
	}

	@Override
	public void onClick(View v) {
		// A click is reported as a DPAD_CENTER key-up, so clicks and centre-key presses share
		// KeyEventHandler.onKeyUp; comp is null when the clicked view is not a ComponentView.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_DPAD_CENTER);
		Component comp = v instanceof ComponentView ? ((ComponentView) v)
				.getComponent() : null;
		KeyEventHandler.getInstance().onKeyUp(comp, KeyEvent.KEYCODE_DPAD_CENTER, event);
	}

	/**
	 * Outside EXACTLY, the width comes from the LOCK_A style. Without a style, getHeight is used
	 * when it is positive and neither marker value. Integer.MAX_VALUE takes the spec size, and
	 * 0x7FFFFFFE measures the label with the border's stringWidth plus getPaddingLeft and
	 * getHeight2. Any other case, including a style whose bag is null, leaves the width at 0. The
	 * element must be an AndroidComponent, and a resolved bag must map LOCK_A to an Integer.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int currentWidth = MeasureSpec.getSize(widthMeasureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			width = currentWidth;
		} else{
			IntKey style = ((AndroidComponent)element).getStyle(Component.LOCK_A);
			if (style != null){
				PropertyBag bag = style.handler.getProperties(style);
				if (bag != null){
					width = (Integer)bag.get(Component.LOCK_A);
				}
			}else if(element.getHeight() != Integer.MAX_VALUE && element.getHeight() != 0x7FFFFFFE && element.getHeight() > 0){//use user defined width
				width = element.getHeight();
			}
			else{
				// default width: use fill width
				if (element.getHeight() == Integer.MAX_VALUE){
					width = currentWidth;
				}
				else if (element.getHeight() == 0x7FFFFFFE){
					// auto 
					if(this.element.getBorder() != null && this.element instanceof TextComponent && ((TextComponent)this.element).getLabel() != null){
						width = this.element.getBorder().stringWidth(((TextComponent)this.element).getLabel()) + element.getPaddingLeft() + element.getHeight2();
					}
				}
			}
		}

		// Only AT_MOST clamps; UNSPECIFIED keeps a width larger than the spec.
		if (mode == MeasureSpec.AT_MOST && width > currentWidth) {
			// if the new size is smaller then using new size
			width = currentWidth;
		}

		// Outside EXACTLY, the height takes the LOCK_B style, then getWidth when it is a positive
		// non-marker value, then a default based on the border.
		int height = 0;
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int currentHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (hMode == MeasureSpec.EXACTLY) {
			height = currentHeight;
		} else{
			IntKey style = ((AndroidComponent)element).getStyle(Component.LOCK_B);
			if (style != null){
				PropertyBag bag = style.handler.getProperties(style);
				if (bag != null){
					height = (Integer)bag.get(Component.LOCK_B);
				}
			}else if(element.getWidth() != Integer.MAX_VALUE && element.getWidth() != 0x7FFFFFFE && element.getWidth() > 0){//use user defined height
				height = element.getWidth();
			}

			else {
				// set a default one if not assigned
				if (this.element.getBorder() != null) {
					// getX plus getY gives the extra space; when that sum is not positive, half
					// the border height is used instead. Example: a sum of 0 with border height 16
					// gives 8 + 16 = 24. Border height 10 gives 15, which is raised to
					// defaultMinHeight 20.
					height = element.getX() + element.getY();

					if (height <= 0) {
						height = (this.element.getBorder().getHeight() / 2);

					}
					height += this.element.getBorder().getHeight();

					if (height < defaultMinHeight) {
						height = defaultMinHeight;
					}
				} else {
					height = defaultMinHeight;
				}
			}

			// constraint the size
			if (hMode == MeasureSpec.AT_MOST && height > currentHeight) {
				// if the new size is smaller then using new size
				height = currentHeight;
			}

		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Runs on every text change; only a TextField is notified, through dispatchAction(false).
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (this.element instanceof TextField) {
			((TextField) this.element).dispatchAction(false);
		}
	}

	@Override
	public void setTextSize(float size) {
		float densityScaleFactor = ScreenHelper.getInstance().getDensity();
		super.setTextSize(size/densityScaleFactor);

	}
}

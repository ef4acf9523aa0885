package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.IntKey;
import com.fenvovel.framework.ui.PropertyBag;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentView;
import com.fenvovel.framework.uilite.android.UiThreadDispatcher;

/**
 * Android view for an image element. Painting, measuring and touch handling are all handed to the
 * wrapped Component, and the Toolkit supplies graphics and input events.
 */
public final class ImageElementView extends ImageView implements ComponentView {

	private Component element;//image type element

	private Toolkit factory;

	/**
	 * Last stored touch point. A move is reported relative to it, and an outside event reuses it.
	 */
	private int toucheX, toucheY;


	public ImageElementView(Context context, Component element,
			Toolkit f) {
		super(context);

		this.element = element;
		this.factory = f;

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	public final Component getComponent() {
		return this.element;
	}

	public final View getPrimaryView() {
		return this;
	}

	public final View getSecondaryView() {
		return this;
	}

	/**
	 * when view's content change and asked to redraw put redrawing task
	 * into UI thread associate with the view
	 */
	public final void refresh() {UiThreadDispatcher.getInstance().postAction(new ViewInvalidator(this));
	}

	/**
	 * the logic to really draw itself
	 */
	protected final void onDraw(Canvas canvas) {
	// The Graphics is created at 0 by 0 and then bound to the framework canvas, so the element's
	// drawing lands on this view.
	Graphics g = factory.createGraphics(0, 0);
		g.setTarget(canvas);
		element.setListener(g);
	}

	/**
	 * @param widthMeasureSpec
	 *            A MeasureSpec packed into an int. MeasureSpec: it is a packed
	 *            int made of a couple size/mode, encoded as follows:
	 *            MeasureSpec.mode = width & 0xC0000000 MeasureSpec.size = with &
	 *            0x3fffffff(~0xc0000000) MeasureSpec.mode can be set to:
	 *            UNSPECIFIED: No measure mode defined. EXACTLY: The parent has
	 *            determined an exact size for the child. AT_MOST: The child can
	 *            be as large as it wants up to the specified size. The
	 *            implementation of
	 *            View.onMeasure(int,int):setMeasuredDimension(int,int) call
	 *            should be able to set any dimension within the given
	 *            measureSpec.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The element must be an AndroidComponent. A style for LOCK_A wins over getHeight, and a
		// resolved bag has to map LOCK_A to an Integer. Example: AT_MOST 300 with getHeight 480
		// measures 300.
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
				else{
					width = currentWidth;
				}
			}else if(element.getHeight() != Integer.MAX_VALUE && element.getHeight() != 0x7FFFFFFE && element.getHeight() > 0){//use user defined width
				width = element.getHeight();
			}
			else{
				// default width: use fill width
				width = currentWidth;
			}
		}

		// constraint the size
		if (mode == MeasureSpec.AT_MOST && width > currentWidth) {
			// if the new size is smaller then using new size
			width = currentWidth;
		}
		// Width is handed to the element before height is measured.
		element.setExplicitWidth(width);

		//width ok
		//======================================================================
		int height = 0;
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int currentHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (hMode == MeasureSpec.EXACTLY) {
			height = currentHeight;
		} else{
			// Unlike width, height never falls back to the spec size outside EXACTLY. With no
			// style and no usable getWidth it stays 0.
			IntKey style = ((AndroidComponent)element).getStyle(Component.LOCK_B);

			if (style != null){
				PropertyBag bag = style.handler.getProperties(style);
				if (bag != null){
					height = (Integer)bag.get(Component.LOCK_B);
				}
				else{
					height = currentHeight;
				}
			}else if(element.getWidth() != Integer.MAX_VALUE && element.getWidth() != 0x7FFFFFFE && element.getWidth() > 0){//use user defined height
				height = element.getWidth();
			}
			// auto height is not supported: height stays 0
		}

		// constraint the size
		if (hMode == MeasureSpec.AT_MOST && height > currentHeight) {
			// if the new size is smaller then using new size
			height = currentHeight;
		}

		element.setMargin(height);

		setMeasuredDimension(width, height);
	}
	/**
	 * A null element returns false without reaching the superclass. Each handled action sends an
	 * event of type 11 with x in modifiers, y in flags and the model as payload. When the element
	 * declines an event, the superclass still gets it, so clicks and focus keep working.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event){
		boolean result = false;
		if(element == null){	
			result = false;
		}
		else{
			Model m = element.getModel();
			//press
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				toucheX = (int)event.getX();
				toucheY = (int)event.getY();
				InputEvent input = factory.createEvent(11, 1, 0, null);

				input.setModifiers(toucheX);
				input.setFlags(toucheY);

				input.setPayload(m);

				result = element.handleEvent(input);
				if(!result){
					result = super.onTouchEvent(event);	
				}
			}
			//drag
			else if(event.getAction() == MotionEvent.ACTION_MOVE){
				int x, y;

				// The reference is the point stored at the last press, release or move, so each
				// move reports only the movement since the previous event.
				x = (int)event.getX();
				y = (int)event.getY();
				InputEvent input = factory.createEvent(11, 2, 0, null);
				// Deltas are reference minus current: a reference of 100 with the finger at 90
				// gives 10.
				input.setModifiers(toucheX - x);
				input.setFlags(toucheY - y);
				toucheX = x;
				toucheY = y;

				input.setPayload(m);

				result = element.handleEvent(input);
				if(!result){
					result = super.onTouchEvent(event);
				}
			}
			//release
			else if(event.getAction() == MotionEvent.ACTION_UP){
				InputEvent input = factory.createEvent(11, 3, 0, null);

				input.setModifiers((int)event.getX());
				input.setFlags((int)event.getY());
				// Stored so a following outside event, or a later move, refers to
				// the release point.
				toucheX = (int)event.getX();
				toucheY = (int)event.getY();

				input.setPayload(m);

				result = element.handleEvent(input);
				if(!result){
					result = super.onTouchEvent(event);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
				// Reported as a release at the last stored point rather than at the event's own
				// coordinates.
				InputEvent input = factory.createEvent(11, 3, 0, null);

				input.setModifiers(toucheX);
				input.setFlags(toucheY);

				input.setPayload(m);

				result = element.handleEvent(input);
				if(!result){
					result = super.onTouchEvent(event);
				}
			}
			else{
				result = super.onTouchEvent(event);
			}	
		}
		return result;
	}
}

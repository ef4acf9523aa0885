/*
 * Builds a TabHost whose only child is a vertical LinearLayout holding the tab strip above the tab
 * content frame, then sizes and paints it from a Container. setContent must run before
 * createLayoutParams or onDraw, because it stores the look and feel and the preferred width and
 * height that those two read.
 */
package com.fenvovel.ui.uilite.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.LayoutComponent;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;

public final class TabHostView extends TabHost implements LayoutComponent{

	private Component element;

	private int width, height; 
	
	private LookAndFeel renderer;

	private Toolkit factory;

	public TabHostView(Context context, LayoutManager layout, Toolkit f) {
		super(context);

		LinearLayout linearLayout = new LinearLayout(
				getContext());
		// 1 is LinearLayout.VERTICAL, which stacks the tab strip above the content frame.
		linearLayout.setOrientation(1);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(linearLayout);

		TabWidget tabWidget = new TabWidget(
				getContext());
		tabWidget.setId(android.R.id.tabs);
		linearLayout.addView(tabWidget, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		FrameLayout frameLayout = new FrameLayout(
				getContext());
		frameLayout.setId(android.R.id.tabcontent);
		linearLayout.addView(frameLayout, 
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));

		// setup() looks up its children by android.R.id.tabs and android.R.id.tabcontent, so it
		// has to run after both widgets are added with those ids.
		this.setup();
		// A ViewGroup without a background skips onDraw, where the look and feel paints.
		setWillNotDraw(false);

		factory = f;
	}

	public final void setContent(Container wrapper){
		this.element = wrapper;

		renderer = this.element.getLookAndFeel();

		// These are the defaults when getHeight or getWidth gives no usable size. Before setContent
		// runs, both fields are 0.
		width = LayoutParams.FILL_PARENT;
		height = LayoutParams.WRAP_CONTENT;

		// set preferred size
		int index, id;

		// Here getHeight feeds the width and getWidth feeds the height. Integer.MAX_VALUE takes
		// the screen size, while 0x7FFFFFFE and non-positive values keep the defaults set above.
		index = wrapper.getHeight();

		id = wrapper.getWidth();

		if (index == Integer.MAX_VALUE) {
			width = ScreenHelper.getInstance().getScreenWidth();
		} else if (index > 0 && index != 0x7FFFFFFE) {
			width = index;
		}

		// Example: a screen height of 800 with layoutMode 50 gives a height of 750.
		if (id == Integer.MAX_VALUE) {
			//must less than the current layer
			height = ScreenHelper.getInstance().getScreenHeight() - ScreenHelper.getInstance().layoutMode;
		} else if (id > 0 && id != 0x7FFFFFFE){
			height = id;
		}
	}

	/**
	 * Uses the sizes stored by setContent; called before it, the params are 0 by 0.
	 */
	public final ViewGroup.LayoutParams createLayoutParams(){
		return new LinearLayout.LayoutParams(width, height);
	}

	public final Container getContent(){
		return (Container)element;
	}

	public final View getPrimaryView() {
		return this;
	}

	public final View getSecondaryView() {
		return this;
	}

	/**
	 * when view's content change and asked to redraw invalidate the view
	 */
	public final void refresh() { 
		invalidate();
	}

	/**
	 * The look and feel paints first on a Graphics sized to the view, then the superclass draws on
	 * top; with no renderer only the superclass draws.
	 */
	protected final void onDraw(Canvas canvas) {
		if (renderer != null){
			Graphics g = factory.createGraphics(getWidth(), getHeight());
			g.setTarget(canvas);
			renderer.onShow(g, element);
		}
		super.onDraw(canvas);
	}
}

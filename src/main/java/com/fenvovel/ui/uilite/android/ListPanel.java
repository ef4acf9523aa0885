/*
 * The Android component behind an ItemList's panel. It keeps its owner as a SliderImpl, which is
 * also what getMenu returns. Its native view is a SelectableView that is built last in the
 * constructor. revalidate drops both the owner and the view.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.framework.uilite.impl.ContainerImpl;
import com.fenvovel.framework.uilite.impl.SliderImpl;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.android.inner.SelectableView;

import java.util.Hashtable;

public final class ListPanel extends AndroidComponent implements ContainerImpl {
	public SliderImpl owner;

	private SelectableView nativeView;

	public ListPanel(int baseID, Hashtable itemsByKey,

	Context context, Toolkit toolkit,
			Menu2 menu)

	{
		super(0, null, context, toolkit);
		// The menu argument must be a SliderImpl, or this cast throws ClassCastException.
		owner = (SliderImpl) menu;
		setViewEnabled(true);
		// A default look and feel is created here, but the toolbar look set a few lines below
		// replaces it.
		setLookAndFeel(((LnfFactory) toolkit.getLnfFactory()).createDefaultLnf(toolkit));
		Display2 image = toolkit.createDisplay(10847,
				0,

				toolkit.getResources());

		// The same image serves both states.
		setImages(image, image);

		setLookAndFeel(toolkit.getLnfFactory().getToolbarLook(toolkit));

		nativeView = new SelectableView(context, this, toolkit);

	}

	@Override
	public ViewWrapper getViewWrapper() {

		return nativeView;

	}

	@Override
	protected ViewGroup.LayoutParams createLayoutParams() {
		// Returns null, so no layout parameters are supplied from here.
		return null;
	}

	@Override
	public void revalidate() {
		super.revalidate();
		// After revalidate, getMenu and getViewWrapper return null.
		owner = null;
		nativeView = null;
	}

	@Override
	public Menu2 getMenu() {

		return owner;
	}
}

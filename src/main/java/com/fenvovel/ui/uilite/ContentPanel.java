package com.fenvovel.ui.uilite;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Hashtable;

import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ComponentContainer;

/**
 * A {@code ContentPanel} is a component container laid out by a
 * {@link FormContainer}.
 */
public class ContentPanel extends ComponentContainer implements Container {

	/**
	 * @param id
	 * @param context
	 * @param toolkit
	 */
	public ContentPanel(final int id, final Context context,
			final Toolkit toolkit) {
		this(id, context, toolkit, true);
	}

	/**
	 * 
	 * @param id
	 * @param context
	 * @param toolkit
	 * @param focusable
	 */
	private ContentPanel(final int id, final Context context,
			final Toolkit toolkit, final boolean focusable) {
		// All constructors end in the five-argument one, which installs the form layout.
		this(id, null, context, toolkit, true);
	}

	/**
	 * 
	 * @param id
	 * @param model
	 * @param context
	 * @param toolkit
	 */
	public ContentPanel(final int id, final Hashtable model,
			final Context context, final Toolkit toolkit) {
		this(id, model, context, toolkit, true);
	}

	/**
	 * @param id
	 * @param model
	 * @param context
	 * @param toolkit
	 * @param focusable
	 */
	private ContentPanel(final int id, final Hashtable model,
			final Context context, final Toolkit toolkit,
			final boolean focusable) {
		super(id, model, context, toolkit);

		setLayoutManager(new FormContainer(context, toolkit, focusable));
		
		// the inner view takes the component's id
		getViewWrapper()
				.getSecondaryView().setId(id);
	}
	
	@Override
	protected final ViewGroup.LayoutParams createLayoutParams() {
		// Width comes from getHeight and height from getWidth. A value is used only from 1 to
		// Integer.MAX_VALUE - 2. Zero, negatives and the top two values fall back to WRAP_CONTENT,
		// so a width of 0 wraps and 120 is kept.
		final int width = getHeight();
		final int height = getWidth();
		int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (0 < width && width < Integer.MAX_VALUE - 1) {
			layoutWidth = width;
		}
		int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (0 < height && height < Integer.MAX_VALUE - 1) {
			layoutHeight = height;
		}
		return new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
	}
}

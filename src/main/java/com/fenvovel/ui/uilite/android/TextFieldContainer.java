/*
 * Wraps a TextField with an optional label row and registers itself as the field's child listener.
 * When the field gains focus the label is moved to (-1, -1). When the field loses focus the label
 * moves to -16777216 and the soft keyboard is hidden. The layout comes from buildLabel: a spacer
 * bar and label when the field has a hint, then an inner container that holds the field. Changes
 * that can add a label call validateTree and then buildLabel again. Most text and font calls are
 * forwarded to the wrapped field, and revalidate releases both the field and the label.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.ChildListener;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ComponentContainer;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

import java.util.Hashtable;

public final class TextFieldContainer extends ComponentContainer implements ChildListener, ProgressBarView {

	private TextField textItem;

	private TextComponent labelField;

	/**
	 * Set by the focus callbacks and by layout, and read together with the editor's own focus in
	 * isEnabled.
	 */
	private boolean focused;

	public TextFieldContainer(int id, Hashtable itemsByKey,

	Context context, Toolkit toolkit, TextField textItem)

	{
		super(id, null, context, toolkit);

		// 16777215 is 0xFFFFFF.
		setLocation(16777215, 16777215);
		setIndex(3);
		setLookAndFeel(new ImageLnf(toolkit));
		Display2 image = toolkit.createDisplay(1, 0,

		toolkit.getResources());

		setImages(image, toolkit.createDisplay(2, 0,

		toolkit.getResources()));

		this.textItem = textItem;
		this.textItem.setChildListener(this);
		// The step is the first image's height minus 10, and setStep passes it on only when it is
		// positive.
		setStep(image.getHeight() - 10);
		setBounds(0, 0, 5, 5);
		setBorderStyle(toolkit.createRenderer(1));
		buildLabel();

	}

	/**
	 * With no label this returns 0. Otherwise it returns the field's preferred width, or the
	 * label's string width plus 5 when that is not positive. For example, a label 60 pixels wide
	 * gives 65.
	 */
	private int getPreferredWidth() {
		int prefWdth = 0;
		if (labelField != null) {
			prefWdth = textItem.preferredWidth2;
			if (prefWdth <= 0) {
				prefWdth = labelField.getBorder().stringWidth(labelField.getLabel()) + 5;
			}
		}
		return prefWdth;
	}

	private void buildLabel() {
		String label = textItem.getHint();
		// No hint means no spacer and no label; only the field row is built.
		if (label != null && label.length() > 0) {
			Component bar = new ContainerItem(0, context, resourceLoader);
			bar.setHeight(8);
			setBorderStyle(bar);
			labelField = resourceLoader.createLabel(label, 0);
			labelField.setBounds(0, 0, 0, 0);
			labelField.setFont(textItem.getDefaultStyle());
			// The preferred width from getPreferredWidth is passed to setHeight.
			labelField.setHeight(getPreferredWidth());
			labelField.setIndex(6);
			// The label's x is the unfocused image's height minus 10, the same offset as the step.
			labelField.setX(getImage(false).getHeight() - 10);
			labelField.setViewEnabled(false);
			setBorderStyle((Component) labelField);
		}
		Container c = resourceLoader.createContainer(0);

		c.setIndex(2);

		// The inner container holding the field is placed at (8, 10).
		c.setBounds(8, 10, 0, 0);
		c.setBorderStyle((Component) textItem);
		this.setBorderStyle((Component) c);
	}

	/**
	 * Replaces the wrapped field and rebuilds the label and field rows.
	 */
	public void setTextField(TextField textField) {
		this.textItem = textField;
		this.textItem.setChildListener(this);
		validateTree();
		buildLabel();
	}

	/**
	 * Adds a component below the field, such as a spacer.
	 */
	public void setFooter(Component footer) {
		setBorderStyle(footer);
	}

	@Override
	public String getHint() {
		return textItem.getHint();
	}

	@Override
	public void setBorder(TextRenderer border) {
		textItem.setBorder(border);
	}

	@Override
	public void setHint(String hint) {
		textItem.setHint(hint);
	}

	@Override
	public String getInputText() {
		return textItem.getInputText();
	}

	@Override
	public void setFont(TextRenderer eventHandler) {
		super.setFont(eventHandler);
		textItem.setFont(eventHandler);
	}

	@Override
	public void onChildChanged(Component child, int type) {
		switch (type) {
		case 1:
			// Type 1 marks focus gained, and the label is moved only if the editor really has
			// focus.
			if (labelField != null && (textItem.getViewWrapper().getPrimaryView().isFocused()))
				labelField.setLocationAt(-1, -1);
			focused = true;
			break;
		case 3:
			if (labelField != null && (!textItem.getViewWrapper().getPrimaryView().isFocused()))
				labelField.setLocationAt(-16777216, -16777216);
			// Closing the keyboard is best effort: any throwable is printed and focus is still
			// cleared.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				imm.hideSoftInputFromWindow(textItem.getViewWrapper().getPrimaryView().getWindowToken(), 0);
			} catch (Throwable t) {

				t.printStackTrace();
			}
			focused = false;
			break;
		default:
			break;
		}
		// Repaint follows every notification, the ignored types included.
		invalidateAll();

	}

	@Override
	public void setInputText(String value) {
		textItem.setInputText(value);

	}

	@Override
	public void revalidate() {
		// After this, textItem is null, so the forwarding methods must not be called again.
		super.revalidate();
		if (textItem != null) {
			textItem.revalidate();
			textItem = null;
		}
		if (labelField != null) {
			((AndroidComponent) labelField).revalidate();
			labelField = null;
		}

	}

	@Override
	public void setInputFont(TextRenderer c) {
		textItem.setInputFont(c);
		// With no label yet, the new font may warrant one, so the rows are rebuilt. With a label,
		// only its font and size change.
		if (labelField == null) {
			validateTree();
			buildLabel();
		} else {
			labelField.setFont(c);
			labelField.setHeight(getPreferredWidth());
		}
	}

	@Override
	public void setLabelText(String label) {
		textItem.setHint(label);
		// If no label exists, the tree is rebuilt so the new hint can create one. Otherwise only
		// the text changes.
		if (labelField == null) {
			validateTree();
			buildLabel();
		} else {
			labelField.setText(label);
		}
	}

	@Override
	public void setIndeterminate(boolean y) {
		textItem.setIndeterminate(y);
	}

	@Override
	public void setHeight(int y) {
		super.setHeight(y);
	}

	@Override
	public void appendText(String text) {
		textItem.appendText(text);
	}

	@Override
	public void setX(int x2) {
		super.setX(x2);
	}

	@Override
	public void setOpaque(boolean visibility) {
		visible = visibility;
		// Visibility uses View.GONE rather than INVISIBLE, so a hidden field takes no space. The
		// parent then lays out its children again.
		if (layoutManager instanceof ComponentLayout) {
			View vw = ((ComponentLayout) layoutManager).getWrapper().getSecondaryView();
			if (visibility)
				vw.setVisibility(View.VISIBLE);
			else
				vw.setVisibility(View.GONE);
		}
		if (parentContainer != null) {
			parentContainer.getLayoutManager().layoutChildren(parentContainer);
		}
	}

	@Override
	public void setMax(int w) {
		// The width feeds getPreferredWidth, so the label row is rebuilt to resize.
		textItem.setMax(w);
		validateTree();
		buildLabel();

	}

	@Override
	public void setMaxLength(int limit) {
		textItem.setMaxLength(limit);
	}

	@Override
	public void setCursor(int mode) {
		textItem.setCursor(mode);

	}

	@Override
	public boolean isEnabled() {
		// This is true when either the last focus callback reported focus or the editor is focused
		// now.
		return focused || (textItem.getViewWrapper().getPrimaryView().isFocused());
	}

	@Override
	public void layout() {
		if (getViewWrapper() != null && getViewWrapper().getPrimaryView() != null) {

			// When focus cannot be taken yet, because the editor is not focusable or the view has
			// no root, pendingFocus is set for later.
			if (!textItem.getViewWrapper().getPrimaryView().isFocusable()
					|| getViewWrapper().getPrimaryView().getRootView() == null) {
				pendingFocus = true;
			} else {
				getViewWrapper().getPrimaryView().requestFocus();
				focused = true;
				if (labelField != null)
					labelField.setLocationAt(-1, -1);
			}
		} else
			pendingFocus = true;
	}

	@Override
	public int getCharWidth(int ch) {
		return textItem.getCharWidth(ch);
	}

	@Override
	public void setFontSize(int index) {
		textItem.setFontSize(index);
	}

	@Override
	public void setFontStyle(int index) {
		textItem.setFontStyle(index);
	}

	@Override
	public void setProgress(int y) {
		// Values of zero or less are dropped, which covers a constructor step from an image 10
		// pixels tall or less.
		if (y > 0)
			textItem.setProgress(y);
	}

	@Override
	public void setStep(int step) {
		if (step > 0)
			textItem.setStep(step);
	}
}

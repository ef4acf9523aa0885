/*
 * A tree-node widget built on TextWidget whose inner view is a BackgroundView, so node images
 * become that view's background. Its parent is looked up through the Tree passed to attachTree.
 * Most tree callbacks, such as expand, selection, painting, layout and item lists, do nothing.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.ui.uilite.inner.BackgroundView;

import java.util.Hashtable;

public class BaseWidget extends TextWidget implements TreeNode {
	/**
	 * Set by attachTree; while it is null, getParent returns null.
	 */
	protected Tree listener = null;

	@Override
	public final void expand() {
	}

	public BaseWidget(int id, String label, Context context,
			Toolkit appContext) {
		this(id, label, null, context, appContext);
	}

	private BaseWidget(int id, String label, Hashtable modelContext,
			Context context, Toolkit appContext) {
		super(label, id, null, context, appContext);
		// Every instance starts with alignment 6 and with null images passed through setImages to
		// the background view.
		setAlignment(6);
		setLocation(0xFFFFFF, 0xFFFFFF);
		setImages((Display2) null, null);
	}

	@Override
	public boolean isLeaf() {
		// Always reports an inner node, whatever children it has.
		return false;
	}

	@Override
	protected void createInnerView() {
		// The view is a BackgroundView, so setImages forwards to applyBackground.
		innerView = new BackgroundView(context, this, resourceLoader);
	}

	@Override
	public void paintNode(Graphics g, boolean hasFocus, boolean hasFocus2,
			int level) {

	}

	@Override
	public final void setImages(Display2 fg, Display2 bg) {
		if (innerView instanceof BackgroundView) {
			((BackgroundView) innerView).applyBackground(fg, bg);
		}
	}

	@Override
	public void attachTree(Tree tree) {
		this.listener = tree;
	}

	@Override
	public final void setSelected(boolean state) {
	}

	@Override
	public void setNodeImages(Display2 disabledFg, Display2 disabledBg) {
		// Disabled images go to the same background as the normal ones, through setImages.
		setImages(disabledFg, disabledBg);
	}

	@Override
	public String getLabel() {
		return text;
	}

	@Override
	public Display2 getImage(boolean disabled) {
		// No image is returned while custom data (setTag) is present.
		return (getUserData() != null)? null : super.getImage(disabled);
	}

	@Override
	public Container getParent() {
		// The parent is delegated to the attached tree rather than stored on the node.
		return (listener != null) ? listener.getParent() : null;
	}

	@Override
	public UiComponent[] getItems(int orientation) {
		return null;
	}

	public int getItemHeight(boolean inNoMansLand) {
		return 0;
	}

	@Override
	public void layout() {
	}
}

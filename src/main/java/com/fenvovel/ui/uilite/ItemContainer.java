package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.TreeNode;

/**
 * Both a Tree and a TextField, and single nodes can be enabled.
 */
public interface ItemContainer extends Tree, TextField {
   void setEnabledItem(TreeNode node, boolean enabled);

   Tree getInnerItem();

   void addItem(TreeNode item);

	default void addRow(TreeNode item) {
		addItem(item);
	}

	/**
	 * The selection is the inner list's (isNodeSelected moves it; the index is kept even before
	 * the rows are added). (No setFocusIndex here: SearchableList, a Container too, would inherit
	 * two defaults; callers on an ItemContainer use setSelectedIndex.)
	 */
	default void setSelectedIndex(int index) {
		getInnerItem().isNodeSelected(index);
	}

	/**
	 * The rows in view follow the list's height, which the caller sets next (setHeight), so the
	 * count has nothing to change in the lists that implement this.
	 */
	default void setVisibleCount(int rows) {
	}
}

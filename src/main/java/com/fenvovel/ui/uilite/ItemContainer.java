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
}

package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.TreeNode;

/**
 * A list node laid out as rows of images and columns of labels; ItemListView is the
 * implementation that UiFactory.createEmptyWidget returns.
 */
public interface ListFrame extends TreeNode, Component {

	void addRow(ImageHolder row);

	void addNamedRow(ImageHolder row, String name);

	void addColumn(TextComponent column);

	default void addChild(ImageHolder row) {
		addRow(row);
	}

	default void addChild(TextComponent column) {
		addColumn(column);
	}
}

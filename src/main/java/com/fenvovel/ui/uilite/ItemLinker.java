/*
 * Builds a flat tree of menu nodes from a container's children. Each node the linker adds gets the
 * linker as its manager, so MenuNode.setMarked can clear the tree and call linkAll again.
 * selectedIndex is written by MenuNode.notifySelected and read back after each rebuild.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Item;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;

public final class ItemLinker {
	Tree navigator;
	private Container owner;
	public int selectedIndex = -1 ;
	public ItemLinker(Context a_context, Container a_container, 
			Toolkit toolkit) {
		owner = a_container;
		navigator = toolkit.createTree(0, false, false);
	}

	/**
	 * Recursion is depth first, so a node's visible descendants come right after it in the tree.
	 */
	private void linkChildren(Item a_item) {
		if (a_item instanceof MenuNode) {
			MenuNode dynamicNode = (MenuNode) a_item;
			// getPriority is the child count, so a node without children adds nothing.
			int count = dynamicNode.getPriority();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Item subItem = dynamicNode.getChildItem(i);

					// Only a marked (open) node exposes its children, so a closed node's whole
					// subtree stays out of the tree.
					if (dynamicNode.isMarked() && subItem instanceof MenuNode) {
						MenuNode subNode = (MenuNode) subItem;

						if (subNode.isOpaque()) {
							// Children take their listener and model from the open parent node.
							subNode.setListener(dynamicNode.getParent());
							subNode.setModel(dynamicNode.getModel());
							
							subNode.manager = this;
							subNode.setVisible(true);
							navigator.addNode(subNode);
							
							if (subNode.pendingFocus) {
								subNode.getViewWrapper().getPrimaryView()
										.requestFocus();
							}
							
							linkChildren(subNode);
						}
					}
				}
			}
		}

	}

	public final void linkAll() {
		for (int i = 0; i < owner.countChildren(); i++) {
			Component lc = owner.getChild(i);
			if (lc instanceof MenuNode) {
				MenuNode topNode = (MenuNode) lc;
				if (topNode.isOpaque()) {
					topNode.manager = this;
					
					topNode.setVisible(true);
					navigator.addNode(topNode);
					linkChildren(topNode);
				}
			}
		}
		navigator.rebuildAdapter(true);
		// A stale index, for example -1 before any selection or a value past the new depth after
		// nodes collapse, is not passed on.
		if(selectedIndex >= 0&&selectedIndex < navigator.getDepth()){
			navigator.isNodeSelected(selectedIndex);
		}
	}



}

/*
 * Tree whose dispatchEvent takes a node and returns an int.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;

public interface ItemIndexer extends Tree {
   int dispatchEvent(TreeNode node);
}

/*
 * A node of a Tree, joined to it by attachTree. It keeps a label, flags, an id, two node images
 * and item arrays by index, along with leaf, selected and opaque state. It can be expanded and
 * paints itself given selection, focus and disabled state.
 */
package com.fenvovel.framework.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.UiComponent;

public interface TreeNode
{
	boolean isLeaf();

	public void setItems(UiComponent[] t,int index);

	void attachTree(Tree tree);

	void expand();

	boolean isOpaque();

	void invalidateAll();

	/**
	 * @param g
	 * @param paintSelected
	 * @param paintFocused
	 * @param disabled
	 */
	void paintNode(Graphics g, boolean paintSelected, boolean paintFocused, int disabled);

	public UiComponent[] getItems(int index);
	
	void setNodeImages(Display2 image, Display2 selectedImage);

	void setSelected(boolean i);

	void setOpaque(boolean b);

	String getLabel();

	int getFlags();

	int getId();
}

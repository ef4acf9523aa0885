package com.fenvovel.framework.uilite;

/**
 * Component with children addressed by int index for insert, remove and lookup.
 */
public interface Container extends Component {

	void setLayoutManager(LayoutManager manager);
	LayoutManager getLayoutManager();
	Component getFocused();
	void validateTree();

	int getChildCount2();
	void clearChildren();

	void insertChild(int index, Component child);

	void moveChild(int index);

	int getPadding();
	
	void removeChild(int index);

	/**
	 * Overloads Component.setBorderStyle(TextRenderer) with a Component argument.
	 */
	void setBorderStyle(Component container);

	Component getChild(int index);
}

package com.fenvovel.framework.uilite;

import com.fenvovel.ui.uilite.FormContainer;

/**
 * Component with children addressed by int index for insert, remove and lookup.
 */
public interface Container extends Component {

	void setLayoutManager(LayoutManager manager);
	LayoutManager getLayoutManager();
	Component getFocused();
	void validateTree();

	int countChildren();
	void clearChildren();

	void insertChild(int index, Component child);

	void moveChild(int index);

	int getPadding();
	
	void removeChild(int index);

	/**
	 * Overloads Component.setBorderStyle(TextRenderer) with a Component argument.
	 */
	void setBorderStyle(Component container);

	/**
	 * The screens add children as add or addChild; both append like setBorderStyle(Component).
	 */
	default void add(Component child) {
		setBorderStyle(child);
	}

	default void addChild(Component child) {
		setBorderStyle(child);
	}

	default int getChildCount() {
		return countChildren();
	}

	Component getChild(int index);

	/**
	 * moveChild focuses the child at the index.
	 */
	default void setFocusIndex(int index) {
		moveChild(index);
	}

	default void setLayout(LayoutManager manager) {
		setLayoutManager(manager);
	}

	default void removeChildAt(int index) {
		removeChild(index);
	}

	default Component getComponent(int index) {
		return getChild(index);
	}

	default int getComponentCount() {
		return countChildren();
	}

	default void addView(Component child) {
		setBorderStyle(child);
	}

	default void addChildItem(Component child) {
		setBorderStyle(child);
	}

	default void insert(int index, Component child) {
		insertChild(index, child);
	}

	/**
	 * The container this one is placed in.
	 */
	default Container getOwner() {
		return getParent();
	}

	default void removeComponent(int index) {
		removeChild(index);
	}

	/**
	 * Sets the mode of the FormContainer that lays this container out (FormContainer.ABSOLUTE_MODE
	 * places children by their own positions; other values lay them out in a line).
	 */
	default void setLayoutMode(int mode) {
		if (getLayoutManager() instanceof FormContainer) {
			((FormContainer) getLayoutManager()).setLayoutMode(mode);
		}
	}

	/**
	 * A header pane takes its title item as a child, as add does.
	 */
	default void setTitle(Component title) {
		setBorderStyle(title);
	}

	/**
	 * Lets go of the views of the given child (and of its children), so that they can be shown in
	 * another parent, as detach() does for a container's own children.
	 */
	default void detach(Component child) {
		child.detach();
	}

	/**
	 * Puts the given container in the place of the child at index.
	 */
	default void replace(int index, Container child) {
		removeChild(index);
		insertChild(index, (Component) child);
	}

	/**
	 * The look that paints the background image set by setBackgrounds.
	 */
	default void setBackgroundPainter(com.fenvovel.framework.uilite.lnf.LookAndFeel painter) {
		setLookAndFeel(painter);
	}

	/**
	 * The space between the children.
	 */
	default void setGap(int gap) {
		setSpacing(gap);
	}

	/**
	 * The alignment bits of setFlags (1 centres the content horizontally).
	 */
	default void setOrientation(int flags) {
		setFlags(flags);
	}

	/**
	 * 0 puts the content at the top, 1 centres it vertically, other values put it at the bottom
	 * (the setFlags bits 0x10, 2 and 0x20).
	 */
	default void setVerticalAlignment(int align) {
		setFlags(align == 0 ? 0x10 : align == 1 ? 2 : 0x20);
	}

	/**
	 * Scrolls by focus: moveChild focuses the child at index, and the view that holds the container
	 * brings it into sight (the Android containers keep no scroll offset of their own, so x and y
	 * within the child are not used). (0, 0, 0) goes back to the top.
	 */
	default void scrollTo(int x, int y, int index) {
		moveChild(index);
	}
}

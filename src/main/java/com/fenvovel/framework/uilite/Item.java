package com.fenvovel.framework.uilite;

/**
 * Items chain through getNext and setNext and can also hold child items.
 */
public interface Item extends Component {
	/**
	 * returns next item
	 * @return
	 */
	Item getNext();

	int getPriority();

	void setMarked(boolean focusable);

	void addChildItem(Item item);

	Item getChildItem(int i);

	int getIndexValue();

	/**
	 * returns owner.
	 * @return
	 */
	Component getOwner();

	boolean isMarked();

	String getLabel();

	void setNext(Item nextItem);

	boolean isDefault();

	/** The category of a category tree entry: the id the item was created with. */
	default int getCategoryId() {
		return getId();
	}
}

/*
 * Told when an Item is added or when one is removed.
 */
package com.fenvovel.framework.uilite;

public interface ItemListener
{
	void onItemAdded(Item item);
	void onItemRemoved(Item item);
}

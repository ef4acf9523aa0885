/*
 * A container of Widget menu items, read by index, with a selection.
 */
package com.fenvovel.framework.uilite;

public interface Menu2 extends Container {

	void addMenuItem(Widget item);

	Widget getMenuItem(int i);

	int getItemCount();

	int getSelectedIndex();
}

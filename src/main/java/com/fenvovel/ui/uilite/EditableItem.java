/*
 * Toggleable extended tree item whose text is its label and whose value is its id.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Toggle;

public interface EditableItem extends Toggle, ExtendedItem {

	default String getText() {
		return getLabel();
	}

	default long getValue() {
		return getId();
	}
}

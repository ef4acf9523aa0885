/*
 * TextComponent that reports item count, selected index and whether it is selectable.
 */
package com.fenvovel.framework.uilite.impl;

import com.fenvovel.framework.uilite.TextComponent;

public interface TextViewImpl extends TextComponent{

	int getItemCount();

	int getSelectedIndex();

	boolean isSelectable();

}

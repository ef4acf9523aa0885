/*
 * Item with a selection mode and a settable selected index.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Item;

public interface SelectableIndex extends Item {
   int getSelectionMode();

   void setSelectedIndex(int index);
}

package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Item;

/**
 * An Item whose selection index can be read and set.
 */
public interface SelectableIndex extends Item {
   int getSelectedIndex2();

   void setSelectedIndex(int index);
}

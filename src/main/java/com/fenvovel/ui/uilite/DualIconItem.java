/*
 * Named item carrying two TextRenderer icons, one left and one right, each readable and settable.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.TextRenderer;

public interface DualIconItem extends NamedItem {
   TextRenderer getLeftIcon();

   TextRenderer getRightIcon();

   void setLeftIcon(TextRenderer icon);

   void setRightIcon(TextRenderer icon);
}

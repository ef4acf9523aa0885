package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.TextComponent;

/**
 * A TextComponent with a settable name, a readable value and an editable flag.
 */
public interface NamedItem extends TextComponent {
   void setName(String name);

   String getValue();

   boolean isEditable();

   default void setLabelFont(TextRenderer font) {
      setFont(font);
   }

   /**
    * The height the item asks for, as its preferred height (an explicit setHeight wins).
    */
   default void setHeightHint(int height) {
      setPreferredHeight(height);
   }

   /**
    * The number of lines of the text (one more than its line breaks).
    */
   default int getLineCount() {
      String text = getLabel();
      int count = 1;
      for (int i = text == null ? -1 : text.indexOf('\n'); i != -1; i = text.indexOf('\n', i + 1)) {
         count++;
      }
      return count;
   }
}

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
}

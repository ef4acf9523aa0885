package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TreeNode;

/**
 * A TreeNode with settable text, visibility and border renderer.
 */
public interface ExtendedItem extends TreeNode, Component {
   void setBorderStyle(TextRenderer renderer);

   void setText(String text);

   void setItemVisible(boolean visible);

   void setIcons(Display2 icon, Display2 focusedIcon);

	default void setIconImages(Display2 image, Display2 selectedImage) {
		setNodeImages(image, selectedImage);
	}

   /**
    * The item's image (the ids setPosition gives it), whose height AndroidEditFavPage sizes the
    * detail tree by.
    */
   default Display2 getPreferredDisplay(boolean focused) {
      return getImage(focused);
   }
}

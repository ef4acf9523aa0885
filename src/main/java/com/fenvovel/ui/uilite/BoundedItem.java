package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.UiImage;
import com.fenvovel.framework.uilite.Component;

/**
 * createTextItem always passes setBounds a normal and a focused image together.
 */
public interface BoundedItem extends Component {
   UiImage getPreviewImage(boolean focused);

   void setPosition(int position);

   void setBounds(UiImage image, UiImage focusedImage);

   String getText();

   int getContentWidth();

   int getContentHeight();

   void setValue(int value);
}

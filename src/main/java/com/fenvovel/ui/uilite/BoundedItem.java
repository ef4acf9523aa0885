package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.uilite.Component;

/**
 * createTextItem always passes setBounds a normal and a focused image together.
 */
public interface BoundedItem extends Component {
   Display2 getPreviewImage(boolean focused);

   void setPosition(int position);

   void setBounds(Display2 image, Display2 focusedImage);

   String getText();

   int getContentWidth();

   int getContentHeight();

   void setValue(int value);

   int getLayout();

   int getIconTextGap();

   default void setCommandListener(EventFilter listener) {
      setPainter(listener);
   }

   /**
    * The arrangement of icon and text that TextIconLnf draws (getLayout): 0 text only, 1 and 2
    * stacked in rows, 3 and 4 side by side, 5 icon then text from the left; 1 and 3 put the icon
    * first.
    */
   default void setLayout(int layout) {
      setPosition(layout);
   }

   default void setRowCount(int layout) {
      setPosition(layout);
   }

   /**
    * The largest size the item may take: its preferred size (MAX_VALUE - 1 lets it fill the row).
    */
   /**
    * The button's pressed (focused) or plain image, and both set at once: setBounds/getPreviewImage.
    */
   default Display2 createPressedLnf(boolean focused) {
      return getPreviewImage(focused);
   }

   default void setLnfs(Display2 focused, Display2 normal) {
      setBounds(focused, normal);
   }

   default void setMaxWidth(int width) {
      setPreferredWidth(width);
   }

   default void setMaxHeight(int height) {
      setPreferredHeight(height);
   }

   /**
    * The image id set by setStyles/setImages (focused or normal).
    */
   default int getFontSize(boolean focused) {
      return getImageId(focused);
   }
}

/*
 * Component that holds a title string and takes a TextComponent as listener.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.TextComponent;

public interface LabelHandler extends Component {
   void setListener(TextComponent listener);

   void setTitle(String title);
}

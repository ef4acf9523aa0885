/*
 * Component that exposes its items as an array of Display2 images.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;

public interface ItemArrayProvider extends Component {
   Display2[] getItems();
}

package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.UiImage;
import com.fenvovel.framework.uilite.Component;

/**
 * A Component that exposes its images as an array.
 */
public interface ItemArrayProvider extends Component {
   UiImage[] getItems();
}

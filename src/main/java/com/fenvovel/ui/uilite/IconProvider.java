package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.uilite.Component;

/**
 * A component that holds an icon; IconItem implements it.
 */
public interface IconProvider extends Component {

	Display2 getIcon();

	void setIcon(Display2 icon);

	void clear();
}

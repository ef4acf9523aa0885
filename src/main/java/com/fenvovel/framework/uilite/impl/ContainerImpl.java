package com.fenvovel.framework.uilite.impl;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Menu2;

/**
 * Component that belongs to a Menu2, which getMenu returns.
 */
public interface ContainerImpl extends Component {
	Menu2 getMenu();
}

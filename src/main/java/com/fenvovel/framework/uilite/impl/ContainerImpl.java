package com.fenvovel.framework.uilite.impl;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Menu2;

/**
 * Component whose getChildCount2 returns a Menu2, not a count.
 */
public interface ContainerImpl extends Component {
	Menu2 getChildCount2();
}

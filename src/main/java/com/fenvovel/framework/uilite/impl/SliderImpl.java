/*
 * A Menu2 that also accepts a selected index to set.
 */
package com.fenvovel.framework.uilite.impl;

import com.fenvovel.framework.uilite.Menu2;

public interface SliderImpl extends Menu2{
	void setSelectedIndex(int depth);
}

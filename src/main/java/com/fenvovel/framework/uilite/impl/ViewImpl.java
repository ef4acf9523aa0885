/*
 * Joins Panel and Container into one type, adding no members.
 */
package com.fenvovel.framework.uilite.impl;

import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Panel;

public interface ViewImpl extends Panel, Container{

}

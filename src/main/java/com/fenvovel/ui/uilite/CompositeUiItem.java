/*
 * Combines Toggle and Component in one type, adding no members.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toggle;

public interface CompositeUiItem extends Toggle, Component {
}

/*
 * Applies a look to a Graphics for a model, given whether it is focused.
 */
package com.fenvovel.framework.uilite.lnf;

import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.uilite.Model;

public interface StyleApplier {

	void applyLook(Graphics g, boolean focused, Model model);

}

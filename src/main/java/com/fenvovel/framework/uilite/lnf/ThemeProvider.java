/*
 * Supplies the looks for each kind of control, each built from a Toolkit, plus a ResourceStore.
 * Both default methods return getMenuLook for the same Toolkit, so they change only if that does.
 */
package com.fenvovel.framework.uilite.lnf;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.uilite.Toolkit;

public interface ThemeProvider {

	LookAndFeel getButtonLook(Toolkit ref);

	ResourceStore getResourceProvider();

	StyleApplier getGenericLook(Toolkit ref);

	MetricsProvider getMenuLook(Toolkit ref);

	LookAndFeel getTextLook(Toolkit ref);

	LookAndFeel getLabelLook(Toolkit ref);

	LookAndFeel getIconLook(Toolkit ref);

	LookAndFeel getBorderLook(Toolkit ref);

	LookAndFeel getScrollLook(Toolkit ref);

	LookAndFeel getFieldLook(Toolkit ref);

	LookAndFeel getToolbarLook(Toolkit ref);

	LookAndFeel getEditorLook(Toolkit ref);

	/**
	 * The lists' names for the menu look (a list's metrics and row style).
	 */
	default MetricsProvider createStyle(Toolkit ref) {
		return getMenuLook(ref);
	}

	/**
	 * Same as createStyle: another name for getMenuLook.
	 */
	default MetricsProvider createListStyle(Toolkit ref) {
		return getMenuLook(ref);
	}
}

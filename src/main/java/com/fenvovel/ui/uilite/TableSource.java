package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Container;

/**
 * A table laid out from rows of cells; FormTableView is the implementation that
 * UiFactory.createFlagWidget returns.
 */
public interface TableSource extends Container {

	void setRows(Container[] rows);

	/**
	 * A one-row table's cells, as setRows takes them.
	 */
	default void setCells(Container[] cells) {
		setRows(cells);
	}
}

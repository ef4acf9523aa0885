package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;

/**
 * A component that edits a count up to a limit, with a caption and a hint; TimePicker is the
 * implementation that UiFactory.createSimpleCounter returns.
 */
public interface CounterEditor extends Component {

	int getCount();

	void setCount(int count);

	int getMaxCount();

	void setLimit(int limit);

	String getCaption();

	void setCaption(String caption);

	String getHint();
}

package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;

/**
 * An editable text value with a label; TextAreaItem is the implementation that
 * UiFactory.createCountedWidget returns.
 */
public interface LabelledEditor extends Component {

	String getLabel();

	void setLabel(String label);

	String getValue();

	void setValue(String value);
}

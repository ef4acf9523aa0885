package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;

/**
 * A Component holding indexed labels, input text and a settable length.
 */
public interface SelectableTextItem extends Component {
   int getCount();

   void clear();

   void setLength(int length);

   void setInputText(String text);

   String getLabel();

   String getLabelAt(int index);

   void appendItem(String text);

	default void appendItemText(String text) {
		appendItem(text);
	}

	default void setMaxRows(int rows) {
		setLength(rows);
	}

	default void addChoice(String text) {
		appendItem(text);
	}

	default void addOption(String text) {
		appendItem(text);
	}

	default String getSelectedText() {
		return getLabel();
	}

	/** setLength selects the option at an index; getCount gives the selected index back. */
	default void setSelectedIndex(int index) {
		setLength(index);
	}

	default void setSelectedOption(int index) {
		setLength(index);
	}

	default int getSelectedOption() {
		return getCount();
	}

   /**
    * Goes back to the default option, the first one (whose text ItemListMenu keeps as defaultText).
    */
   default void revert() {
      setLength(0);
   }
}

/*
 * Text field that also keeps a list of string items, fed with suggestions from a VectorSource and
 * capped by setMaxSize. Its default methods alias the selection onto the field's input text and
 * forward resetItems and setSuggestionProvider to reset and setSource.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.TextField;

public interface ListItemManager extends TextField {
   String getTitle();

   void reset();

   int getSelectedSuggestionIndex();

   void setMaxSize(int maxSize);

   void setSource(VectorSource source);

   void addItem(String item, boolean selected);

	default String getSelectedText() {
		return getInputText();
	}

	default void setSelectedItem(String text) {
		setInputText(text);
	}

	default void resetItems() {
		reset();
	}

	default void setSuggestionProvider(VectorSource source) {
		setSource(source);
	}
}

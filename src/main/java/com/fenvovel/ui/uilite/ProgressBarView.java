package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.TextField;

/**
 * A text field that also shows progress: the input fields of forms and the search box.
 */
public interface ProgressBarView extends TextField {

	void setIndeterminate(boolean indeterminate);

	void setMax(int max);

	void setProgress(int progress);

	void setStep(int step);

	/** The font of the input text. */
	void setInputFont(TextRenderer font);

	/** The field's label; a plain field shows it as its hint. */
	default void setLabelText(String text) {
		setHint(text);
	}
}

package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.TextField;

/**
 * A text field that also shows progress: the input fields of forms and the search box.
 */
public interface ProgressBarView extends TextField {

	void setIndeterminate(boolean indeterminate);

	void setMax(int max);

	void setProgress(int progress);

	void setStep(int step);
}

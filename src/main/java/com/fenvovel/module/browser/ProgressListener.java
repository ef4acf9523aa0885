package com.fenvovel.module.browser;

/**
 * This interface is used by clients that want to be notified when a progress
 * change caused by an operation is made to a component.
 */
public interface ProgressListener {

	/**
	 * Sets the progress.
	 * 
	 * @param prog
	 *            the new progress
	 */
	void setProgress(int prog);
}

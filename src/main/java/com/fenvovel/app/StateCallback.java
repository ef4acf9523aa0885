/*
 * Single-method listener; AppController keeps one in its public stateCallback field.
 */
package com.fenvovel.app;

public interface StateCallback {

	public void onStateChanged();

}

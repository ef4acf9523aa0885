/*
 * A final type built from an int event code and a char key.
 */
package com.fenvovel.framework.ui;

public final class CharKey {

	public CharKey(int event, char key) {

	}

}

/*
 * Pairs an int value with a name; parseOptions takes the name from the text before the first '|'.
 */
package com.fenvovel.framework.preference;

public class PreferenceOption {

	public int value;
	public String name;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

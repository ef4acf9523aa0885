/*
 * Pairs a label string with a long value for one preference item.
 */
package com.fenvovel.app.android.sprint;

public class SprintEntry{

	String label;
	long   value;
	
}

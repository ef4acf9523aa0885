/*
 * Holds one preference item's label and long value.
 */
package com.fenvovel.app.android.tmo;

public class TmoEntry {

	String label;
	long   value;

	TmoEntry()
	{}
	
}
